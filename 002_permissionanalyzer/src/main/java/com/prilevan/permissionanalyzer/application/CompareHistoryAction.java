/*
 * Compares two report histories picked in the history viewer of the dialog reached through
 * HistoryMenuListener. run reads the viewer selection and rejects any count other than two with a
 * warning. It then orders the pair by date and hands them to ReportExporter.exportComparison,
 * together with the report fetched from ReportCache. A DBException from the lookup or the export
 * is logged and shown in an error box. Message texts come from a static array that is built once,
 * when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.ReportHistory;
import com.prilevan.permissionanalyzer.data.util.ReportCache;

import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class CompareHistoryAction extends Action {

    /**
     * Texts are used by index in run: 2 and 3 are the wrong-count warning, 1 is the log entry, and
     * 4 and 0 are the error box title and the prefix placed before the exception message.
     */
    private static final String[] strings = {
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), //$NON-NLS-1$
        decodeString(toKeyChars("")), decodeString(toKeyChars(""))
    };

    final HistoryMenuListener menuListener;

    CompareHistoryAction(HistoryMenuListener menuListener) {
        super();
        this.menuListener = menuListener;
    }

    public void run() {
        // Reads the selection when the action runs, so it reflects the rows highlighted at that
        // moment.
        IStructuredSelection sel = (IStructuredSelection) HistoryMenuListener.getDialog(menuListener).historyViewer.getSelection();
        if (sel.size() != 2) {
            // exactly two histories are needed: show a warning
            UserDialogs.showMessage(4, strings[2], strings[3]);
            return;
        }
        // Elements are cast without checks, so every row the history viewer can show must be a
        // ReportHistory.
        List<?> args = sel.toList();
        ReportHistory res1 = (ReportHistory) args.get(0);
        ReportHistory res2 = (ReportHistory) args.get(1);
        try {
            // pass the older history first
            if (res1.getDate().before(res2.getDate())) {
                // The report passed along is looked up by res1's report id; the six true flags and
                // the null are forwarded unchanged.
                ReportExporter.exportComparison(
                        res1, res2, ReportCache.getReport(res1.getReportId()),
                        true, true, true, true, true, true,
                        null);
                // Returns after this export when the interactive flag is clear; when it is set,
                // the call below also runs, with the order swapped.
                if (!ImageMessageDialog.interactive) return;
            }
            // Also reached when the two dates are equal, because before is then false; res2 goes
            // first here.
            ReportExporter.exportComparison(
                    res2, res1, ReportCache.getReport(res1.getReportId()),
                    true, true, true, true, true, true,
                    null);
        } catch (DBException e) {
            FilterPanel.log.error(strings[1], e);
            MessageDialog.openError(null, strings[4], strings[0] + e.getMessage());
        }
    }

    /**
     * Only a one-character input is changed, by xoring its single char with a fixed character.
     * Input of any other length comes back as its char array unchanged.
     */
    private static char[] toKeyChars(String str) {
        char keyChars[];
        if ((keyChars = str.toCharArray()).length == 1)
            keyChars[0] ^= 'M';
        return keyChars;
    }

    // xor with a repeating five-character key
    private static String decodeString(char cryptString[]) {
        // The key character is chosen by i % 5 and the array is changed in place. For example, i =
        // 7 gives 2, so the third test fails and its false arm is used. Interning makes equal
        // results share one String instance.
        for (int i = 0, len = cryptString.length; i < len; i++)
            cryptString[i] ^= (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? 'M'
                                                                               : '\037'
                                                                             : '"'
                                                           : '('
                                         : '\004');
        return new String(cryptString).intern();
    }
}
