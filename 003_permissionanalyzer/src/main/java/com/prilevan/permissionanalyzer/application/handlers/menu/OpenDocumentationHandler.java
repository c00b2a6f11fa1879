/*
 * Opens a file under the installation directory with the operating system's default program. Any
 * failure, including one while finding the installation directory, is shown in an error dialog and
 * logged with its stack trace.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OpenDocumentationHandler {
	
	private final static Logger logger = LoggerFactory.getLogger(OpenDocumentationHandler.class.getName());

	/**
	 * By use, index 0 is the path suffix, 1 the dialog title, 2 the message prefix and 3 the log
	 * message.
	 */
	private static final String[] labels;
	static {
		labels = new String[4];
		labels[0] = xorDecode(toCharBuffer(""));
		labels[1] = xorDecode(toCharBuffer(""));
		labels[2] = xorDecode(toCharBuffer(""));
		labels[3] = xorDecode(toCharBuffer(""));
	}

	@Execute
	public void openDocumentation(Shell parentShell) {
		
		try{
			
			String installPath = ApplicationUtil.getInstallDirectory();

			// The path is joined by plain concatenation, so the suffix must supply any separator
			// that the install path lacks.
			Program.launch(installPath+labels[0]);

		}catch(Exception ex){
			String errorTitle = labels[1];
			String errorMessage = labels[2]+ex.getMessage();
			
			// The dialog gets a null parent rather than the injected shell.
			MessageDialog.openError(null, errorTitle, errorMessage);
			logger.error(labels[3], ex);
		}
	}
	// XOR string decoding helpers
	private static char[] toCharBuffer(final String value) { final char[] chars = value.toCharArray(); if (chars.length == 1) { chars[0] ^= '<'; } return chars; }
	private static String xorDecode(final char[] chars) { final int length = chars.length; for (int i = 0; i < length; i++) { final char c = chars[i]; int key; switch (i % 5) { case 2: key = 73; break; case 1: key = 64; break; case 4: key = 60; break; case 3: key = 87; break; default: key = 103; } chars[i] = (char)(c ^ key); } return new String(chars).intern(); }
}
