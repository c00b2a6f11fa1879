/*
 * Asks the user to confirm quitting and closes the workbench only if they confirm.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class QuitHandler {
	
	private static final String[] dialogTexts = {
			decode(toChars("")), 
			decode(toChars(""))};

	@Execute
	public void quit(IWorkbench workbench, Shell shell) {
		// openConfirm takes the title before the message, so dialogTexts[1] is the title and
		// dialogTexts[0] the body; it returns true for OK and false for Cancel or for closing the
		// dialog.
		boolean proceed = MessageDialog.openConfirm(
				shell, dialogTexts[1], dialogTexts[0]);
		if(proceed)
			workbench.close();
	}
	
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if(c.length == 1)
			c[0] ^= 34;
		
		return c;
	}
	
	private static String decode(char[] c) {
		for(int i = 0, len = c.length; i < len; i++) {
			switch(i%5) {
			case (0): c[i] ^= 79; break;
			case (1): c[i] ^= 30; break;
			case (2): c[i] ^= 52; break;
			case (3): c[i] ^= 7; break;
			default: c[i] ^= 34;
			}
		}
		return new String(c).intern();
	}

}
