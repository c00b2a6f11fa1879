/*
 * Runs the share scan as a forked, cancelable job under a JFace progress dialog when the control
 * is selected. A failure or cancellation becomes a log entry and an error dialog. The
 * ShareScanRunnable receives this listener, so it reaches the owning NetworkShareDialog through
 * networkShareDialog. The messages array is filled once at class load by passing each literal
 * through toCharBuffer and then decodeString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class BackgroundTaskListener extends SelectionAdapter {
	
	final NetworkShareDialog networkShareDialog;
	
	private static final String[] messages = {		
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")) 
	};

	BackgroundTaskListener(NetworkShareDialog aInstance) {
		super();
		networkShareDialog = aInstance;
	}
	
	public void widgetSelected(SelectionEvent event) {
		ProgressMonitorDialog progress = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
		try {
			// fork true runs the runnable off the UI thread, and cancelable true lets the user
			// cancel. JFace reports a cancel as InterruptedException, which lands in the same
			// catch.
			progress.run(true, true, new ShareScanRunnable(this));
		}
		catch (InvocationTargetException | InterruptedException e) {

			NetworkShareDialog.logger.error(messages[2], e);
			// Prefix, root cause text and suffix are joined in that order.
			String errorMessage = messages[0] + GUILogHandler.rootCauseMessage(e) + messages[1];
			MessageDialog.openError(null, messages[3], errorMessage);
		}
	}
	
	/**
	 * A one-character input first has its char XORed with 0x34, the same value as the fifth cycle
	 * key.
	 */
	private static char[] toCharBuffer(String name) {
		char[] cs = name.toCharArray();
		if (cs.length == 1 ) {
			cs[0] ^= 0x34;
		}
		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: key = 0x66; break;
				case 1: key = 0x3A; break;
				case 2: key = 0x50; break;
				case 3: key = 0x2D; break;
				default: key = 0x34;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
}
