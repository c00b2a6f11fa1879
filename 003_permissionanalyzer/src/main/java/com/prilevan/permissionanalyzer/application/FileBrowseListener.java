/*
 * Opens a save dialog for the report path and writes the chosen file into the dialog's path field.
 * The filter names and extensions come from a static label table. Which pair is used depends on
 * whether the file-type combo shows the CSV name and on HeaderDialogBase.compactMode. The table is
 * built once, when the class loads, by passing each entry through toChars and then
 * decodeXorString.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

class FileBrowseListener extends SelectionAdapter {

    final ReportDialog reportDialog;
    private final Composite container;
    /**
     * The CSV branch uses names 6 and 4 with extensions 5 and 2. The other pair is names 3 and 0
     * with extensions 1 and 7. Each name matches the extension in the same position of its sibling
     * array.
     */
    private static final String[] labels = new String[] {
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")) };

    FileBrowseListener(ReportDialog dialog, Composite container) {
        this.reportDialog = dialog;
        this.container = container;
    }

    @Override
    public void widgetSelected(SelectionEvent event) {
        FileDialog fileDialog = new FileDialog(this.container.getShell(), SWT.SAVE);

        // Compares the combo's visible text with the CSV display name, so a change to that name
        // changes which branch runs.
        if (reportDialog.fileTypeCombo.getText().equals(Report.getFileTypeName(Report.FileType.CSV))) {
            fileDialog.setFilterNames(new String[] { labels[6], labels[4] });
            fileDialog.setFilterExtensions(new String[] { labels[5], labels[2] });

            // Any nonzero compactMode replaces the CSV filters with the same pair the non-CSV
            // branch uses.
            if (HeaderDialogBase.compactMode != 0) {
                fileDialog.setFilterNames(new String[] { labels[3], labels[0] });
                fileDialog.setFilterExtensions(new String[] { labels[1], labels[7] });
            }
        } else {
            fileDialog.setFilterNames(new String[] { labels[3], labels[0] });
            fileDialog.setFilterExtensions(new String[] { labels[1], labels[7] });
        }

        // open() blocks until the dialog closes and returns null on cancel, so the path field then
        // keeps its old text.
        String filename = fileDialog.open();

        if (filename != null) {
            reportDialog.reportPathText.setText(filename);
        }
    }

    // 單一字元的字串先以固定鍵值遮罩
    private static char[] toChars(String s) {
        // Only a one-character input is XORed with 0x46 here, before decodeXorString applies its
        // keys; empty or longer input passes through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x46;
        }
        return chars;
    }

    // 以五個鍵值循環 XOR 還原字串
    private static String decodeXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5. For index 7, 7 % 5 = 2 selects key
            // 68.
            switch (i % 5) {
                case 0:
                    key = 60;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 70;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns the pooled instance, so equal results share one object.
        return new String(chars).intern();
    }
}
