/*
 * Runs on the UI thread with the ids collected by AllFilesWalker and decides whether the change
 * goes ahead. With no files it shows an information message and normally stops. Otherwise it asks
 * the user to confirm the count, and only on a yes does it start AllFilesWalker2 in a cancelable
 * progress dialog whose work runs on a separate thread. Failures from that dialog, and any other
 * exception, are logged and shown in an error dialog, so nothing propagates back to the syncExec
 * caller.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

/**
 * After retrieving the file count call the dialog.
 */
class AllFilesWalker1 implements Runnable {
    private final int fileCount;
    private final TIntArrayList uniqueFileIds;
    private final FilePart filePart;

    AllFilesWalker1(int fileCount, TIntArrayList uniqueFileIds, FilePart filePart) {
        this.fileCount = fileCount;
        this.uniqueFileIds = uniqueFileIds;
        this.filePart = filePart;
    }

    /**
     * Display.getCurrent() below depends on this running on the UI thread, which AllFilesWalker
     * ensures by using syncExec.
     */
    @Override
    public void run() {
        try {
            if (fileCount == 0) {
                MessageDialogs.showMessage(MessageDialog.INFORMATION, strings[10], strings[6]);
                // a non-zero flag still asks for confirmation
                if (CheckForUpdatesHandler.suppressErrors == 0) {
                    return;
                }
            }
            // The question is built as prefix + count + suffix; for 42 files that is prefix + "42"
            // + suffix. A negative answer ends the method without any message.
            if (MessageDialogs.showMessage(MessageDialog.CONFIRM, strings[4], strings[2] + fileCount + strings[9])) {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
                try {
                    // fork=true runs AllFilesWalker2 off the UI thread, and cancelable=true lets
                    // its loop stop at the next isCanceled check.
                    dialog.run(true, true, new AllFilesWalker2(fileCount, uniqueFileIds, filePart));
                } catch (InvocationTargetException | InterruptedException e) {
                    MessageDialogs.showMessage(MessageDialog.ERROR, strings[0], strings[7] + e.getMessage());
                    ChangeACLInheritanceHandler.logger.error(strings[3], e);
                }
            }
        } catch (Exception e) {
            // This outer catch covers failures outside dialog.run, such as showing the dialogs or
            // creating the progress dialog.
            ChangeACLInheritanceHandler.logger.error(strings[1], e);
            MessageDialogs.showMessage(MessageDialog.ERROR, strings[8], strings[5] + e.getMessage());
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x04;
        return chars;
    }

    /**
     * Same five-key rotation as in the other classes, with this class's own keys; an index of 6
     * uses the case-1 key.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, patternLength = 5; i < chars.length; i++) {
            switch (i % patternLength) {
                case 0:
                    chars[i] ^= 7;
                    break;
                case 1:
                    chars[i] ^= 100;
                    break;
                case 2:
                    chars[i] ^= 15;
                    break;
                case 3:
                    chars[i] ^= 5;
                    break;
                default:
                    chars[i] ^= 0x04;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };
}
