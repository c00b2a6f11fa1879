/*
 * Runs the network share scan behind a cancellable progress dialog when its button is selected.
 * The work is a ShareScanTask that is given this listener, and the static getOwner returns the
 * owning NetworkShareDialog from that listener. A failure or interruption is logged on the
 * dialog's logger and reported in an error box built from the static string table and the root
 * cause's message.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class RunWithProgressListener extends SelectionAdapter {
    private static final String[] strings;
    final NetworkShareDialog owner;

    static {
        String[] values = new String[4];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        values[2] = xorDecode(toXorChars(""));
        values[3] = xorDecode(toXorChars(""));
        strings = values;
    }

    RunWithProgressListener(NetworkShareDialog owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        // Display.getCurrent is non-null only on the UI thread, where selection events arrive; the
        // progress dialog is parented on the currently active shell.
        ProgressMonitorDialog monitor = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
        try {
            // fork=true runs the task on a worker thread so the UI keeps painting; cancelable=true
            // shows a Cancel button.
            monitor.run(true, true, new ShareScanTask(this));
        } catch (InvocationTargetException | InterruptedException e) {
            NetworkShareDialog.logger.error(strings[2], e);
            // The message is string 0, then the root-cause text from GUILogHandler, then string 1;
            // the error box has no parent shell.
            MessageDialog.openError(null, strings[3], new StringBuilder(strings[0]).append(GUILogHandler.rootCauseMessage(e)).append(strings[1]).toString());
        }
    }

    /**
     * Returns the listener's owner; ShareScanTask receives this listener rather than the dialog
     * itself.
     */
    static NetworkShareDialog getOwner(RunWithProgressListener listener) {
        return listener.owner;
    }

    /**
     * Only a one-character string is XORed with 63 first; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 63);
        }
        return chars;
    }

    /**
     * The key comes from 32, 21, 82, 65 and 63 by index modulo 5, so index 5 reuses 32; the
     * decoded buffer is interned.
     */
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; i < buffer.length; i++) {
            int key;
            char c = buffer[i];
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 21;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 65;
                    break;
                default:
                    key = 63;
                    break;
            }
            buffer[i] = (char) (key ^ c);
        }
        return new String(buffer).intern();
    }
}
