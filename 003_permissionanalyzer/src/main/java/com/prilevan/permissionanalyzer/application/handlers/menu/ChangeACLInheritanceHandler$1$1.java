/*
 * UI-thread stage of the ACL inheritance change. It receives the id count and list from the query
 * stage and, when the count is zero, shows an information message. It then asks for confirmation
 * with the count and on a yes starts the worker runnable in a forked, cancelable
 * ProgressMonitorDialog. Errors from the dialog run and any other exception are each logged and
 * shown in their own error dialog.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

class ChangeACLInheritanceHandler$1$1 implements Runnable {
    /**
     * Decoded once at class load; indexes 10 and 6 are the empty-result message, 4 and 2 and 9 the
     * confirmation title and count text, and 0, 7, 3, 1, 8 and 5 the error titles, bodies and log
     * messages.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    final /* synthetic */ ChangeACLInheritanceHandler$1 this$1;
    private final /* synthetic */ int val$fileCount;
    private final /* synthetic */ TIntArrayList val$uniqueFileIds;
    private final /* synthetic */ FilePart val$filePartObject;
    
    ChangeACLInheritanceHandler$1$1(final ChangeACLInheritanceHandler$1 this$1, final int val$fileCount, final TIntArrayList val$uniqueFileIds, final FilePart val$filePartObject) {
        this.this$1 = this$1;
        this.val$fileCount = val$fileCount;
        this.val$uniqueFileIds = val$uniqueFileIds;
        this.val$filePartObject = val$filePartObject;
    }
    
    @Override
    public void run() {
        try {
            // With no matching files the user is told so and the handler stops, unless
            // CheckForUpdatesHandler.errorCount is nonzero, in which case it goes on to the
            // confirmation.
            if (this.val$fileCount == 0) {
                MessageDialogs.showMessage(MessageDialog.INFORMATION, ChangeACLInheritanceHandler$1$1.strings[10], ChangeACLInheritanceHandler$1$1.strings[6]);
                if (CheckForUpdatesHandler.errorCount == 0) {
                    return;
                }
            }
            // The confirmation text puts the file count between two fixed strings; declining ends
            // the handler before any file is touched.
            final boolean answer = MessageDialogs.showMessage(MessageDialog.CONFIRM, ChangeACLInheritanceHandler$1$1.strings[4], new StringBuilder(ChangeACLInheritanceHandler$1$1.strings[2]).append(this.val$fileCount).append(ChangeACLInheritanceHandler$1$1.strings[9]).toString());
            if (!answer) {
                return;
            }
            // Display.getCurrent() is only non-null on the UI thread, which holds because this
            // runnable is started through syncExec.
            final ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
            try {
                // fork true runs the worker off the UI thread and cancelable true enables the
                // cancel button that the worker polls; run returns only after the worker ends.
                progressDialog.run(true, true, new ChangeACLInheritanceHandler$1$1$1(this, this.val$fileCount, this.val$uniqueFileIds, this.val$filePartObject));
            }
            catch (InvocationTargetException | InterruptedException e) {
                // The user sees the exception message only, while the log gets the full exception.
                MessageDialogs.showMessage(MessageDialog.ERROR, ChangeACLInheritanceHandler$1$1.strings[0], new StringBuilder(ChangeACLInheritanceHandler$1$1.strings[7]).append(e.getMessage()).toString());
                ChangeACLInheritanceHandler.logger.error(ChangeACLInheritanceHandler$1$1.strings[3], e);
            }
        }
        catch (Exception e) {
            // Catches failures outside the progress run, such as opening the dialogs or the shell.
            ChangeACLInheritanceHandler.logger.error(ChangeACLInheritanceHandler$1$1.strings[1], e);
            MessageDialogs.showMessage(MessageDialog.ERROR, ChangeACLInheritanceHandler$1$1.strings[8], new StringBuilder(ChangeACLInheritanceHandler$1$1.strings[5]).append(e.getMessage()).toString());
        }
    }

    /**
     * Strings shorter than two characters get an extra XOR on their first character.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Same scheme as the other stages but with this class's own constants, so these
            // literals decode only with this pair of methods.
            chars[0] ^= 0x19;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // Key chosen by i % 5 over the five constants below; index 5 wraps back to key 11.
            switch (i % 5) {
                case 0:
                    key = 11;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 33;
                    break;
                default:
                    key = 25;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
