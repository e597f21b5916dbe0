// Stand-in for the host program's class URLContent: only the members this project calls.
package com.ralranor.sweethome3d.tools;

import com.ralranor.sweethome3d.model.Content;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class URLContent implements Content {
    private final URL url;

    public URLContent(URL url) {
        this.url = url;
    }

    public URL getURL() {
        return this.url;
    }

    @Override
    public InputStream openStream() throws IOException {
        return this.url.openStream();
    }
}
