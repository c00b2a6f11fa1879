package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * Task that runs settings saving in a progress dialog.
 *
 */
class ProgressDialogTask implements Runnable {
    
    private final boolean notifyListeners;
    final PermissionSettings settings;
    private static final String[] messages = {decodeString(prepareChars("")), //$NON-NLS-1$
            decodeString(prepareChars("")), //$NON-NLS-1$ //$NON-NLS-2$
            decodeString(prepareChars(""))}; //$NON-NLS-1$
    
    /**
     * Default constructor.
     *
     * @param settings Settings for saving.
     * @param notifyListeners Whether to invoke listeners after saving.
     */
    ProgressDialogTask(PermissionSettings settings, boolean notifyListeners) {
        this.settings = settings;
        this.notifyListeners = notifyListeners;
    }

    /** The settings this task saves (read by the save task it runs). */
    static PermissionSettings blankOf(ProgressDialogTask task) {
        return task.settings;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getDefault()
            .getActiveShell());
        try {
            dialog.run(true, false, new SettingsSaveTask(this, notifyListeners));
        } catch (InvocationTargetException | InterruptedException e) {
            MessageDialogs.showMessage(MessageDialog.ERROR, messages[2],
                new StringBuilder(messages[0]).append(e.getMessage()).toString());
            PermissionSettings.log.error(
                new StringBuilder(messages[1]).append(e.getMessage()).toString(), e);
        }
    }
    
    /**
     * Internal metod for string decoding.
     *
     * @param a Input array.
     * @return Plain char array.
     */
    private static char[] prepareChars(String a) {
        final char[] s = a.toCharArray();
        
        if (s.length==1) {
            s[0] ^= 72;
        }
        return s;
    }
    
    /**
     * Makes string from char array.
     *
     * @param a Input array.
     * @return Decoded string.
     */
    private static String decodeString(final char[] a) {
        int b = 0;
        for (int l = a.length; b<l; ++b) {
            int p = b % 5;
            switch (p) {
                case 0:
                    a[b] ^= 27;
                    break;
                case 1:
                    a[b] ^= 115;
                    break;
                case 2:
                    a[b] ^= 60;
                    break;
                case 3:
                    a[b] ^= 64;
                    break;
                default:
                    a[b] ^= 72;
                    break;
            }
            
        }
        return new String(a).intern();
    }
}
