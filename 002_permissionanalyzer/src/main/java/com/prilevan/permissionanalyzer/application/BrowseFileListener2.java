/*
 * Opens an SWT save dialog for a ReportOptionsPanel and copies the chosen path into the panel's
 * pathText field. The filter names and extensions shown depend on the file type picked in
 * fileTypeCombo and on the static AccessScope.strictMode flag. The eight filter texts are built
 * once at class load through toCharsXor and fromCharsXor.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class BrowseFileListener2 extends SelectionAdapter {
    final ReportOptionsPanel panel;

    /**
     * Pairs used: names 4 and 0 with extensions 5 and 1 for CSV, and names 7 and 3 with extensions
     * 6 and 2 otherwise.
     */
    private final static String[] filterTexts = {
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor(""))};

    BrowseFileListener2(ReportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        FileDialog dialog = new FileDialog(panel.getShell(), SWT.SAVE);

        // CSV is recognised by comparing the combo's visible text with Report.displayName, so both
        // must produce exactly the same string.
        if (panel.fileTypeCombo.getText().equals(Report.displayName(Report.FileType.CSV))) {
            dialog.setFilterNames(new String[] { filterTexts[4], filterTexts[0] });
            dialog.setFilterExtensions(new String[] { filterTexts[5], filterTexts[1] });

            // In strict mode the CSV filters just set are replaced by the pair used for the other
            // file types, so only the last pair of setter calls takes effect.
            if (AccessScope.strictMode) {
                dialog.setFilterNames(new String[] { filterTexts[7], filterTexts[3] });
                dialog.setFilterExtensions(new String[] { filterTexts[6], filterTexts[2] });
            }
        } else {
            dialog.setFilterNames(new String[] { filterTexts[7], filterTexts[3] });
            dialog.setFilterExtensions(new String[] { filterTexts[6], filterTexts[2]});
        }

        // SWT's FileDialog.open returns null when no file is chosen.
        String filePath = dialog.open();

        // On null, the existing path text is kept.
        if (filePath != null) {
            panel.pathText.setText(filePath);
        }
    }

    /**
     * Returns the characters of text; only a one-character text gets its character XORed with
     * 0x70.
     */
    private static char[] toCharsXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x70;
        }
        return chars;
    }

    // Decodes the text with a five-byte repeating XOR key
    private static String fromCharsXor(char[] chars) {
        // Changes the array in place with key (61, 114, 80, 76, 112)[i % 5]; index 3 uses 76 and
        // index 8 wraps to 8 % 5 = 3, so it also uses 76.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 114;
                    break;
                case 2:
                    key = 80;
                    break;
                case 3:
                    key = 76;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
