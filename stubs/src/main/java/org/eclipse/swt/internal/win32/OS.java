// Stand-in for SWT's Windows-only internals, org.eclipse.swt.internal.win32.OS (not part of the GTK build of SWT).
// Only the members the program calls. Off Windows a window handle is that of an SWT shell on this machine's display:
// the calls act on the shell of the calling thread's display that has the handle and report failure
// (false, 0) for a handle that belongs to no shell.
package org.eclipse.swt.internal.win32;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class OS {

    private OS() {
    }

    public static long GetForegroundWindow() {
        Display display = Display.getCurrent();
        Shell active = display == null ? null : display.getActiveShell();
        return active == null ? 0L : active.handle;
    }

    public static boolean SetForegroundWindow(long hWnd) {
        Shell shell = shellOf(hWnd);
        if (shell != null) {
            shell.forceActive();
        }
        return shell != null;
    }

    /** The id of the thread that runs the window's display; 0 for no window. */
    public static int GetWindowThreadProcessId(long hWnd, int[] lpdwProcessId) {
        Shell shell = shellOf(hWnd);
        return shell == null ? 0 : (int) shell.getDisplay().getThread().getId();
    }

    /** All windows of a display share its thread's input: only the same thread can be attached. */
    public static boolean AttachThreadInput(int idAttach, int idAttachTo, boolean fAttach) {
        return idAttach != 0 && idAttach == idAttachTo;
    }

    public static boolean BringWindowToTop(long hWnd) {
        Shell shell = shellOf(hWnd);
        if (shell != null) {
            shell.moveAbove(null);
        }
        return shell != null;
    }

    public static boolean UpdateWindow(long hWnd) {
        Shell shell = shellOf(hWnd);
        if (shell != null) {
            shell.update();
        }
        return shell != null;
    }

    /** Activates the window; returns the handle of the window that was active before, 0 if none or no window. */
    public static long SetActiveWindow(long hWnd) {
        long previous = GetForegroundWindow();
        Shell shell = shellOf(hWnd);
        if (shell != null) {
            shell.setActive();
        }
        return shell == null ? 0L : previous;
    }

    private static Shell shellOf(long hWnd) {
        Display display = Display.getCurrent();
        for (Shell shell : display == null ? new Shell[0] : display.getShells()) {
            if (shell.handle == hWnd) {
                return shell;
            }
        }
        return null;
    }
}
