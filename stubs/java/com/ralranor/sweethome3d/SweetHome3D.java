// Stand-in for the host program's class SweetHome3D: only the members this project calls
// (the project loads images from its resources folder through SweetHome3D.class).
package com.ralranor.sweethome3d;

public class SweetHome3D {
}
