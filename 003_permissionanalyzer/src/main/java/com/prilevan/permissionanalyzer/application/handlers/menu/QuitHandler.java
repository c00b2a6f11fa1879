/*
 * Asks the user to confirm quitting in a dialog whose title is labels[1] and whose message is
 * labels[0], and closes the workbench only if the user agrees.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class QuitHandler {
	
	private static final String[] labels = {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	@Execute
	public void execute(IWorkbench workbench, Shell shell) {
		
		boolean result = MessageDialog.openConfirm(shell,
				labels[1], labels[0]);

		// openConfirm returns true only for OK; Cancel or closing the dialog keeps the application
		// open.
		if (result) {
			workbench.close();
		}
	}

	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length==1){
			chars[0] = (char) (chars[0] ^ 0xB);
		}
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		char[] k = chars;
		for (int ix = 0, len = k.length; ix < len; ix++) {
			// Each character is XORed in place with a key picked by its position modulo 5.
			k[ix] = (char) (k[ix] ^ (ix % 5 == 1 ? 84 : (ix % 5 == 0 ? 89 : (ix % 5 == 3 ? 100 : (ix % 5 == 2 ? 28 : 0xB)))));
		}
		return new String(k).intern();// using intern() to reuse any strings already known
	}
	
}
