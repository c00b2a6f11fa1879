/*
 * Deletes the report histories selected in the history viewer after the user confirms. run puts
 * the selected count into the prompt. It then deletes each history from the database and drops it
 * from the dialog's histories list, refreshing the viewer once at the end. A DBException stops the
 * loop at the failing row, skips the refresh, and is logged and shown in an error box.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class DeleteHistoryAction extends Action {

    /**
     * Index 5 is the confirm title, 1 and 2 wrap the selected count, 4 is logged, and 0 and 3 are
     * the error box title and message prefix.
     */
    private static final String[] strings = {
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), //$NON-NLS-1$
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))
    };

    final HistoryMenuListener menuListener;

    DeleteHistoryAction(HistoryMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    public void run() {
        // The shared flag is read once, before the prompt, and that value decides how the loop
        // below starts.
        boolean applicationMode = ImageMessageDialog.interactive;
        try {
            IStructuredSelection sel = (IStructuredSelection) HistoryMenuListener.getDialog(menuListener).historyViewer.getSelection();
            // Ask for confirmation
            if (UserDialogs.showMessage(5, strings[5], strings[1]+sel.size()+strings[2])) {
                Iterator<?> it = sel.iterator();
                // with the flag set, the first element is taken without checking
                boolean first = applicationMode;
                // first is cleared as soon as the loop is entered, so it can force at most one
                // pass.
                while (first || it.hasNext()) {
                    first = false;
                    ReportHistory history = (ReportHistory) it.next();
                    history.delete();
                    // The history is dropped from the dialog's in-memory list as well as the
                    // database, so the two stay in step.
                    HistoryMenuListener.getDialog(menuListener).histories.remove(history);
                }
                // One refresh after the loop redraws the viewer for all the removals together.
                HistoryMenuListener.getDialog(menuListener).historyViewer.refresh();
            }
        } catch (DBException e) {
            FilterPanel.log.error(strings[4], e);
            MessageDialog.openError(null, strings[0], strings[3] + e.getMessage());
        }
    }

    /**
     * A one-character input is xored with a fixed character; input of any other length is returned
     * unchanged as its char array.
     */
    private static char[] toKeyChars(String str) {
        char keyChars[];
        if ((keyChars = str.toCharArray()).length == 1)
            keyChars[0] ^= '_';
        return keyChars;
    }

    // xor with a repeating five-character key
    private static String decodeString(char cryptString[]) {
        // The key character depends on i % 5; i = 3, for example, fails only the fourth test. The
        // array is changed in place before it is interned.
        for (int i = 0, len = cryptString.length; i < len; i++)
            cryptString[i] ^= (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? '_'
                                                                               : '3'
                                                                             : '4'
                                                           : '\''
                                         : '|');
        return new String(cryptString).intern();
    }
}
