/*
 * First stage of the ACL inheritance change, run with a progress monitor. It builds a FILE query
 * from FilterStore and collects the matching ids into a TIntArrayList. It then hands the list, its
 * size and the FilePart to the UI-thread runnable through syncExec. Any exception is logged and
 * shown with its stack trace.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.FilterStore;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ChangeACLInheritanceHandler$1 implements IRunnableWithProgress {
    /**
     * Decoded at class load; index 2 is the task name, 3 and 5 are the query arguments, and 4, 1
     * and 0 are the log prefix and error dialog title and body.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))};
    final /* synthetic */ ChangeACLInheritanceHandler this$0;
    private final /* synthetic */ FilePart val$filePartObject;
    
    ChangeACLInheritanceHandler$1(final ChangeACLInheritanceHandler this$0, final FilePart val$filePartObject) {
        this.this$0 = this$0;
        this.val$filePartObject = val$filePartObject;
    }

    @Override
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        try {
            monitor.setTaskName(ChangeACLInheritanceHandler$1.strings[2]);
            // The query uses QueryType.FILE, both flags false, 0 and two decoded arguments, and it
            // comes from the shared FilterStore instance.
            final PreparedStatement stmt = FilterStore.getInstance().createStatement(QueryType.FILE, false, false, 0, ChangeACLInheritanceHandler$1.strings[3], ChangeACLInheritanceHandler$1.strings[5]);
            final TIntArrayList ids = FilterStore.getInstance().queryIds(stmt, false, false);
            // The size is taken once here, so the count shown and confirmed later matches the list
            // the worker walks.
            final int size = ids.size();
            // syncExec blocks this thread until the confirmation and the whole nested progress run
            // have finished.
            Display.getDefault().syncExec((Runnable)new ChangeACLInheritanceHandler$1$1(this, size, ids, this.val$filePartObject));
        }
        catch (Exception e) {
            // Covers failures in building or running the query and in the UI stage alike, since
            // all of them reach this catch.
            ChangeACLInheritanceHandler.logger.error(new StringBuilder(ChangeACLInheritanceHandler$1.strings[4]).append(e.getMessage()).toString(), e);
            MessageDialogs.showMessage(MessageDialog.ERROR, ChangeACLInheritanceHandler$1.strings[1], new StringBuilder(ChangeACLInheritanceHandler$1.strings[0]).append(GUILogHandler.stackTraceOf(e)).toString());
        }
    }

    /**
     * Strings shorter than two characters get an extra XOR on their first character.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4f;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        // Each character is XORed with a position key (i % 5) and the result is interned, so equal
        // decoded texts share one String instance.
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 79;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
