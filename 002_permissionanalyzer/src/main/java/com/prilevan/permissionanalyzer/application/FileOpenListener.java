/*
 * Opens a save-style file dialog over the container's shell and copies the chosen path into the
 * report dialog's path field. Filter names and extensions come from a static table. The pair used
 * depends on whether the file-type combo shows the CSV name returned by Report.getFileTypeName.
 * Cancelling leaves the field unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

class FileOpenListener extends SelectionAdapter {
    /**
     * Eight filter strings are built once at class load. FileDialog pairs names with extensions by
     * position, so each index pair used below (4 with 7, 1 with 5, 3 with 0, 2 with 6) must stay
     * aligned.
     */
    private static final String[] filterTexts = {decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};
    private final Composite container;
    final ReportDialog reportDialog;

    FileOpenListener(ReportDialog dialog, Composite container) {
        this.reportDialog = dialog;
        this.container = container;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        FileDialog dlg = new FileDialog(this.container.getShell(), SWT.SAVE);
        // The check compares the combo's displayed text, not its index. It matches only if the
        // combo holds exactly the name Report gives for CSV.
        if (this.reportDialog.fileTypeCombo.getText().equals(Report.getFileTypeName(Report.FileType.CSV))) {
            dlg.setFilterNames(new String[]{filterTexts[4], filterTexts[1]});
            dlg.setFilterExtensions(new String[]{filterTexts[7], filterTexts[5]});
            // When ImageMessageDialog.interactive is set, the CSV filters just applied are
            // replaced by the same pair used for every other file type.
            if (ImageMessageDialog.interactive) {
                dlg.setFilterNames(new String[]{filterTexts[3], filterTexts[2]});
                dlg.setFilterExtensions(new String[]{filterTexts[0], filterTexts[6]});
            }
        } else {
            dlg.setFilterNames(new String[]{filterTexts[3], filterTexts[2]});
            dlg.setFilterExtensions(new String[]{filterTexts[0], filterTexts[6]});
        }
        String file = dlg.open();
        // open returns null when the dialog is cancelled, so the path field is only overwritten
        // when a file is actually chosen.
        if (file != null) {
            this.reportDialog.reportPathText.setText(file);
        }
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 23);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int i2 = i % 5;
            int key = 23;
            if (i2 == 0) {
                key = 32;
            } else if (i2 == 1) {
                key = 36;
            } else if (i2 == 2) {
                key = 6;
            } else if (i2 == 3) {
                key = 75;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
