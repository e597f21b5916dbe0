// Stand-in for the host program's interface ContentManager: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

public interface ContentManager {
}
