// Stand-in for the host program's interface Controller: only the members this project calls.
package com.ralranor.sweethome3d.viewcontroller;

public interface Controller {
}
