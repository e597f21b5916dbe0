// Stand-in for the host program's class SwingTools: only the members this project calls.
package com.ralranor.sweethome3d.swing;

import java.net.URL;

import javax.swing.ImageIcon;

public class SwingTools {
    private SwingTools() {
    }

    /**
     * Returns the scale applied to sizes in pixels; Java itself scales windows on high resolution
     * screens, so this stand-in answers 1.
     */
    public static float getResolutionScale() {
        return 1f;
    }

    /**
     * Returns the image at <code>url</code>, or <code>null</code> when <code>url</code> is null.
     */
    public static ImageIcon getImageIcon(URL url) {
        return url == null ? null : new ImageIcon(url);
    }
}
