/*
 * Opens a document by appending labels[0] to the install directory from ApplicationUtil and
 * handing the resulting path to SWT Program.launch. Any exception is shown in an error dialog,
 * with labels[1] as the title and labels[2] before the message, and is then logged with labels[3].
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
	private static final Logger logger = LoggerFactory.getLogger(OpenDocumentationHandler.class.getName());
    private static final String[] labels = {	decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
					    							decode(toCharBuffer("")) };
    
    /**
     * Open documentation handler method.
     */
    @Execute
    public void openDocumentation(Shell shell) {
		try {
	    	Program.launch(ApplicationUtil.getInstallDirectory() + labels[0]);
		}
		catch (Exception e) {
		    MessageDialog.openError(null, labels[1], labels[2] + e.getMessage());
		    logger.error(labels[3], e);
		}
    }
    
    /**
     * Keys cycle 41, 127, 100, 123 and 16 by index modulo 5; for a one-char input, toCharBuffer
     * first XORs 0x10, so with key 41 (0x29) the net change is 0x39.
     */
    private static String decode(char[] value) {
		for (int i = 0, len = value.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 41; break;
				case 1: key = 127; break;
				case 2: key = 100; break;
				case 3: key = 123; break;
				default: key = 16; break;
			}
			value[i] = (char)(value[i] ^ key);
		}
		return new String(value).intern();
	}
	
	private static char[] toCharBuffer(String str) {
		char[] cArray = str.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x10;
		return cArray;
	}
}
