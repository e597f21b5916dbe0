// Stand-in for the host program's class ResourceURLContent: only the members this project calls.
package com.ralranor.sweethome3d.tools;

import java.net.URL;

public class ResourceURLContent extends URLContent {
    private final boolean multiPartResource;

    public ResourceURLContent(URL url, boolean multiPartResource) {
        super(url);
        this.multiPartResource = multiPartResource;
    }
}
