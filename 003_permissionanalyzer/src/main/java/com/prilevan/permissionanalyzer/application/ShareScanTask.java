/*
 * Lists the network shares of each server named in the server text field as a progress operation,
 * with one unit of work per server. The names are split in the constructor. run then lists each
 * server's shares with SmbShareLister and passes them to a ShareItemCreator on the UI thread. It
 * stops between servers when the user cancels.
 */
package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import com.prilevan.permissionanalyzer.application.util.SmbShareLister;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ShareScanTask implements IRunnableWithProgress {
	
	String[] serverNames;
	private static final String[] labels = new String[] {
		fromXorChars(toXorChars("")),
		fromXorChars(toXorChars(""))
	};
	final RunWithProgressListener listener;
	
	/**
	 * Constructor for share scan task.
	 *
	 * @param listener the listener that started this task
	 */
	ShareScanTask(RunWithProgressListener listener) {
		this.listener = listener;
		// The text is read once, at construction, so later edits are not seen by run; split treats
		// labels[0] as a regular expression.
		serverNames = RunWithProgressListener.access$0(this.listener).serverText.getText().split(labels[0]);
	}

	/**
	 * Run the network share scan task for this server.
	 *
	 * @param monitor the progress monitor for this tasks
	 */
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(labels[1], serverNames.length);
		
		for (int i = 0; i < serverNames.length; i++) {
			String serverName = serverNames[i];
			monitor.subTask(serverName);
			
			//  stop scanning once the user cancels
			if (monitor.isCanceled())
				break;
			
			List shares = SmbShareLister.listShares(serverName, null, false);
			// syncExec blocks until the rows are added, so each server's rows are in the list
			// before the next listing starts.
			Display.getDefault().syncExec(new ShareItemCreator(this, shares, serverName));
			monitor.worked(1);
		}
	}
	
    private static char[] toXorChars(String str) {
    	char[] chars = str.toCharArray();
    	if (chars.length == 1)
    		chars[0] ^= 0x69;
    	return chars;
    }

    private static String fromXorChars(char[] chars) {
    	char[] o = new char[chars.length];
    	for (int i = 0; i < o.length; i++) {
    		o[i] = chars[i];
    		switch (i % 5) {
    		case 0: o[i] ^= 0x4A;
    			break;
    		case 1: o[i] ^= 0x3C;
    			break;
    		case 2: o[i] ^= 0x0A;
    			break;
    		case 3: o[i] ^= 0x32;
    			break;
    		default:
    			o[i] ^= 0x69;
    		}
    	}
    	
    	return (new String(o)).intern();
    }
}
