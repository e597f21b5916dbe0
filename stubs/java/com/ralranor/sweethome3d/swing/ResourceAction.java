// Stand-in for the host program's class ResourceAction: only the members this project calls
// (NAME and SMALL_ICON, inherited from Action, through putValue).
package com.ralranor.sweethome3d.swing;

import javax.swing.AbstractAction;

public abstract class ResourceAction extends AbstractAction {
}
