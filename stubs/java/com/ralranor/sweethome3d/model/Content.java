// Stand-in for the host program's interface Content: only the members this project calls.
package com.ralranor.sweethome3d.model;

import java.io.IOException;
import java.io.InputStream;

public interface Content {
    InputStream openStream() throws IOException;
}
