// Stand-in for the host program's class PhotoPanel: only the members this project calls
// (the project loads images from its resources folder through PhotoPanel.class).
package com.ralranor.sweethome3d.swing;

public class PhotoPanel {
}
