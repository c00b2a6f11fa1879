// Stand-in for SWT's Windows-only internals, org.eclipse.swt.internal.win32.OS (not part of the GTK build of SWT).
// Only the members the program calls. Off Windows there is no Win32 window manager: no window is
// reported as foreground (0), no thread ids (0), and the window calls do nothing and report success.
package org.eclipse.swt.internal.win32;

public class OS {

    private OS() {
    }

    public static long GetForegroundWindow() {
        return 0L;
    }

    public static boolean SetForegroundWindow(long hWnd) {
        return true;
    }

    public static int GetWindowThreadProcessId(long hWnd, int[] lpdwProcessId) {
        return 0;
    }

    public static boolean AttachThreadInput(int idAttach, int idAttachTo, boolean fAttach) {
        return true;
    }

    public static boolean BringWindowToTop(long hWnd) {
        return true;
    }

    public static boolean UpdateWindow(long hWnd) {
        return true;
    }

    public static long SetActiveWindow(long hWnd) {
        return 0L;
    }
}
