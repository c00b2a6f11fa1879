/*
 * Asks the operating system to open a fixed target with its default program, showing the wait
 * cursor while the launch runs. Any exception is reported in a message dialog built from a title
 * label and a message prefix plus the exception text.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class OpenDemoVideoHandler {

	/**
	 * By use, index 0 is the error title, 1 the error message prefix and 2 the target passed to
	 * Program.launch.
	 */
	private static final String[] labels;
	static {
		labels = new String[3];
		labels[0] = xorDecode(toCharBuffer(""));
		labels[1] = xorDecode(toCharBuffer(""));
		labels[2] = xorDecode(toCharBuffer(""));
	}

	@Execute
	public void openDemoVideo(IProvisioningAgent agent,  Shell parentShell, UISynchronize sync, IWorkbench workbench) {
	 		
		try{
			ApplicationUtil.setWaitCursor();
			Program.launch(labels[2]);
			// Reached only when launch returns normally; after an exception, control jumps
			// straight to the catch block.
			ApplicationUtil.setArrowCursor();
		} catch(Exception ex){
			String errorTitle = labels[0];
			// String concatenation turns a null exception message into the text "null" after the
			// prefix.
			String errorMessage = labels[1]+ex.getMessage();
			
			MessageDialogs.showMessage(1, errorTitle, errorMessage);
		}
		
	}
	// XOR string decoding helpers
	private static char[] toCharBuffer(final String value) { final char[] chars = value.toCharArray(); if (chars.length == 1) { chars[0] ^= 'i'; } return chars; }
	private static String xorDecode(final char[] chars) { final int length = chars.length; for (int i = 0; i < length; i++) { final char c = chars[i]; int key; switch (i % 5) { case 2: key = 12; break; case 1: key = 1; break; case 4: key = 105; break; case 3: key = 79; break; default: key = 28; } chars[i] = (char)(c ^ key); } return new String(chars).intern(); }
}
