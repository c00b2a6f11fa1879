package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;

public class ForegroundUtil {
	
	public static void bringToFront(Shell shell) {
		// Windows gives SetForegroundWindow special treatment. This is what it takes to
	    // actually bring the window to the foreground.
		
		try {
			long topWindowHandle = OS.GetForegroundWindow();
		    if ( topWindowHandle <= 0 ) {
		    	OS.SetForegroundWindow(shell.handle);
		    	return;
		    }

		    // Nothing to do if our shell already is the foreground window.
		    if ( shell.handle == topWindowHandle )
		    	return;

		    int topWindowThreadId = OS.GetWindowThreadProcessId(topWindowHandle, null);

		    int eclipseThreadId = OS.GetWindowThreadProcessId(shell.handle, null);

		    // Same thread as the foreground window: no attaching needed.
		    if ( eclipseThreadId == topWindowThreadId ) {
		    	OS.SetForegroundWindow(shell.handle);
		    	return;
		    }

		    boolean attached = false;

		    if ( topWindowThreadId > 0 ) {
		    	attached = OS.AttachThreadInput(eclipseThreadId, topWindowThreadId, true);
		    	if ( !attached )
		    		return;
		    }

		    if ( attached ) {
		    	OS.SetForegroundWindow(shell.handle);
		    	OS.AttachThreadInput(eclipseThreadId, topWindowThreadId, false);
		    }

		    OS.BringWindowToTop(shell.handle);
		    OS.UpdateWindow(shell.handle);
		    OS.SetActiveWindow(shell.handle);
		}
		catch (Throwable t) {
			// Failures of the native calls are ignored
		}
	}
	
}
