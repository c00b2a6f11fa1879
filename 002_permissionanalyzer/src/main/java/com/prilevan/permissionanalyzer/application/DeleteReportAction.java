/*
 * Deletes one report and the records linked to it, after the user confirms. run deletes the Filter
 * rows and then the ReportFilterSet rows found by the report id. It next removes the matching
 * ReportHistory rows and the report itself, then drops the selected table row from the dialog's
 * reports list and refreshes the viewer. A DBException at any step ends the sequence and is logged
 * and shown in an error box.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class DeleteReportAction extends Action {

    /**
     * Index 4 and 2 make up the confirm prompt, 0, 3 and 5 are the query texts for findWhere and
     * deleteWhere, 1 is logged, and 7 and 6 form the error box.
     */
    private static final String[] strings = {
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), //$NON-NLS-1$
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), //$NON-NLS-1$
        decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")) //$NON-NLS-1$
    };

    final ReportMenuListener menuListener;
    /**
     * The report this menu action was built for; run deletes this object and removes its links.
     */
    private final Report report;

    DeleteReportAction(ReportMenuListener menuListener, Report m) {
        this.menuListener = menuListener;
        report = m;
    }

    public void run() {
        boolean applicationMode = ImageMessageDialog.interactive;
        try {
            // Ask for confirmation
            if (UserDialogs.showMessage(5, strings[4], strings[2]+report.getName())) {

                // delete linked report filters
                // (with the flag set, a first element is taken without checking again)
                Iterator<?> filters = Filter.findWhere(strings[0], new Object[] {report.getId()}).iterator();
                // The hasNext guard on the forced pass means an empty result skips the loop in
                // either mode.
                boolean first = applicationMode && filters.hasNext();
                while (first || filters.hasNext()) {
                    first = false;
                    ((Filter) filters.next()).delete();
                }

                // delete linked filter sets
                Iterator<?> sets = ReportFilterSet.findWhere(strings[3], new Object[] {report.getId()}).iterator();
                // The flag is computed again for the new iterator, so filter sets follow the same
                // rule as filters.
                first = applicationMode && sets.hasNext();
                while (first || sets.hasNext()) {
                    first = false;
                    ((ReportFilterSet) sets.next()).delete();
                }

                // Histories go in a single deleteWhere call with the report id as its one
                // parameter, without being loaded.
                ReportHistory.deleteWhere(strings[5], report.getId());

                // delete the report
                report.delete();

                // remove it from the list
                ReportMenuListener.getDialog(menuListener).reports
                        .remove(ReportMenuListener.getDialog(menuListener).reportViewer.getTable().getSelectionIndex());

                // reload view
                ReportMenuListener.getDialog(menuListener).reportViewer.refresh();
            }
        } catch (DBException e) {
            // Steps that finished before the failure are not rolled back here, and the list and
            // viewer are left as they were.
            ReportTableDialog.log.error(strings[1], e);
            MessageDialog.openError(null, strings[7], strings[6]+e.getMessage());
        }
    }

    /**
     * A one-character input is xored with a fixed character; input of any other length is returned
     * as its char array without change.
     */
    private static char[] toKeyChars(String str) {
        char keyChars[];
        if ((keyChars = str.toCharArray()).length == 1)
            keyChars[0] ^= ',';
        return keyChars;
    }

    // xor with a repeating five-character key
    private static String decodeString(char cryptString[]) {
        // The key character is picked by i % 5; for i = 5 the first test fails, the same as for i
        // = 0. The array is changed in place, then interned.
        for (int i = 0, len = cryptString.length; i < len; i++)
            cryptString[i] ^= (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? ','
                                                                               : 'Z'
                                                                             : '\027'
                                                           : '}'
                                         : '\'');
        return new String(cryptString).intern();
    }
}
