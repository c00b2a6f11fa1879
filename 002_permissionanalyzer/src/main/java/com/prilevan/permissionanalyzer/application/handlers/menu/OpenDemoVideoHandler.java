/*
 * Opens a fixed target with the operating system's associated program through SWT Program.launch,
 * with the wait cursor set before the launch and the arrow cursor after it. Any exception is
 * reported through UserDialogs, with labels[0] as the title and labels[1] placed before the
 * exception message.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Shell;

public class OpenDemoVideoHandler {
	private static final String[] labels = { decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")) };

    /**
     * Open demo video handler method.
     */
	@Execute
    public void openDemoVideo(IProvisioningAgent agent, Shell shell, UISynchronize uiSynchronize, IWorkbench workbench) {
		try {
			ApplicationUtil.setWaitCursor();
			// open the demo video.
			Program.launch(labels[2]);
			ApplicationUtil.setArrowCursor();
		}
		catch (Exception e) {
		    UserDialogs.showMessage(1, labels[0], labels[1] + e.getMessage());
		}
    }
	
	/**
	 * Uses the same position-keyed XOR as the other handlers, here with keys 27, 70, 123, 45 and
	 * 98; a one-char input gets 0x62 in toCharBuffer and then 27, a net XOR of 0x79.
	 */
	private static String decode(char[] value) {
		for (int i = 0, len = value.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 27; break;
				case 1: key = 70; break;
				case 2: key = 123; break;
				case 3: key = 45; break;
				default: key = 98; break;
			}
			value[i] = (char)(value[i] ^ key);
		}
		return new String(value).intern();
	}
	
	private static char[] toCharBuffer(String str) {
		char[] cArray = str.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x62;
		return cArray;
	}

}
