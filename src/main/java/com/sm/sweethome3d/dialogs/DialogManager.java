/*
 * Holds one process-wide DialogManagerInterface: setInstance stores it and getInstance returns it,
 * which is null until setInstance has run.
 */
package com.sm.sweethome3d.dialogs;

import com.sm.sweethome3d.dialogs.base.DialogManagerInterface;

public class DialogManager {

	private static DialogManagerInterface dialogManagerInterface;

	public static void setInstance(DialogManagerInterface dialogManagerInterface) {
		DialogManager.dialogManagerInterface = dialogManagerInterface;
	}

	public static DialogManagerInterface getInstance() {
		return dialogManagerInterface;
	}

}
