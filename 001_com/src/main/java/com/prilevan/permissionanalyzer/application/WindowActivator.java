/*
 * Brings a shell's window to the foreground through Win32 calls in SWT's internal win32 bindings,
 * so it needs the Windows SWT build. Any Throwable raised along the way is swallowed, and the call
 * then simply has no effect.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.internal.win32.OS;
import org.eclipse.swt.widgets.Shell;

/**
 * Let windows be on the top when need to be.
 *
 */
public class WindowActivator {
    
    /**
     * Pop-up shell on the top.
     * @param shell Shell instance.
     */
    public static void bringToFront(Shell shell) {
        try {
            long topHandle = OS.GetForegroundWindow();
            // A handle of 0 or less means no foreground window, so the shell is set to the
            // foreground directly.
            if (topHandle <= 0) {
                OS.SetForegroundWindow(shell.handle);
                return;
            }
            if (shell.handle == topHandle) {
                return;
            }
            int topThreadID = OS.GetWindowThreadProcessId(topHandle, null);
            int currentThreadID = OS.GetWindowThreadProcessId(shell.handle, null);
            // A shell on the same thread as the foreground window can take the foreground
            // directly, with no input attach.
            if (currentThreadID == topThreadID) {
                OS.SetForegroundWindow(shell.handle);
                return;
            }
            if (topThreadID > 0) {
                // Attaching this thread's input to the foreground window's thread lets
                // SetForegroundWindow succeed. If the attach fails, the method returns, and after
                // success the threads are detached.
                if (!OS.AttachThreadInput(currentThreadID, topThreadID, true)) {
                    return;
                }
                OS.SetForegroundWindow(shell.handle);
                OS.AttachThreadInput(currentThreadID, topThreadID, false);
            }
            // Reached after the attach path or when no foreground thread id was found. It raises,
            // repaints and activates the shell.
            OS.BringWindowToTop(shell.handle);
            OS.UpdateWindow(shell.handle);
            OS.SetActiveWindow(shell.handle);
        } catch (Throwable ignored) {
            // ignore.
        }
    }
}
