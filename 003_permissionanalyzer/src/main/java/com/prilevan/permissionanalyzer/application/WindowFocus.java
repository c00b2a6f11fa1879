package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;

/**
 * window focus
 */
public class WindowFocus {

	public static void bringToFront(Shell shell) {
		try {
			long foreGroundWindow = OS.GetForegroundWindow();
			if (foreGroundWindow <= 0) {
				OS.SetForegroundWindow(shell.handle);
				return;
			}
			if (shell.handle == foreGroundWindow) {
				return;
			}
			int foregroundThread = OS.GetWindowThreadProcessId(foreGroundWindow, null);
			int thisThread = OS.GetWindowThreadProcessId(shell.handle, null);
			if (thisThread == foregroundThread) {
				OS.SetForegroundWindow(shell.handle);
				return;
			}
			if (foregroundThread > 0) {
				// this is the needed sleight of hand - attach our thread
				// to that of the foreground thread
				if (!OS.AttachThreadInput(thisThread, foregroundThread, true)) {
					return;
				}
				// ok - we` are attached, this will make the required call
				OS.SetForegroundWindow(shell.handle);
				// detach ourselves again
				OS.AttachThreadInput(thisThread, foregroundThread, false);
			}
			OS.BringWindowToTop(shell.handle);
			OS.UpdateWindow(shell.handle);
			OS.SetActiveWindow(shell.handle);
		} catch (Throwable th) {
			// Ignore
		}
	}
}
