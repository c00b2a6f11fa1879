/*
 * Opens a save dialog over the container's shell to choose the export file, then writes the chosen
 * path into the report dialog's export path field. Cancelling leaves the field as it was.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

class OutputFileChooserListener extends SelectionAdapter {
    private final Composite container;
    private static final String[] filterTexts = {decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};
    final ReportDialog reportDialog;

    OutputFileChooserListener(ReportDialog dialog, Composite container) {
        this.reportDialog = dialog;
        this.container = container;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        FileDialog dlg = new FileDialog(this.container.getShell(), SWT.SAVE);
        // With overwrite enabled, SWT asks the user to confirm before returning a path to an
        // existing file.
        dlg.setOverwrite(true);
        // The first filter name is the combo's current file-type text plus a fixed suffix, so it
        // follows whichever type is selected when the button is pressed. Names pair by position
        // with the extensions on the next line: 1 goes with 3 and 0 goes with 2.
        dlg.setFilterNames(new String[]{this.reportDialog.fileTypeCombo.getText() + filterTexts[1], filterTexts[0]});
        dlg.setFilterExtensions(new String[]{filterTexts[3], filterTexts[2]});
        String file = dlg.open();
        // open returns null when the dialog is cancelled.
        if (file != null) {
            this.reportDialog.exportPathText.setText(file);
        }
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 106);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int i2 = i % 5;
            int key = 106;
            if (i2 == 0) {
                key = 5;
            } else if (i2 == 1) {
                key = 6;
            } else if (i2 == 2) {
                key = 88;
            } else if (i2 == 3) {
                key = 71;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
