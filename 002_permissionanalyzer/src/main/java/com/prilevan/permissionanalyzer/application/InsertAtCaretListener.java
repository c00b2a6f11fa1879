/*
 * Inserts a fixed marker string into the report path field at the caret, keeping the text on both
 * sides. It then puts focus back on the field so typing continues where it left off.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertAtCaretListener extends SelectionAdapter {
    /**
     * Built once at class load by the static helpers, so every click inserts the same marker.
     */
    private static final String insertMarker = decodeXor(toXorChars(""));
    final ReportDialog reportDialog;

    InsertAtCaretListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        // Splits the current text at the caret and puts the marker between the halves. For
        // example, with text "ab" and caret 1 the result is "a" + marker + "b"; caret 0 prepends
        // the marker and a caret at the end appends it.
        this.reportDialog.reportPathText.setText(this.reportDialog.reportPathText.getText().substring(0, this.reportDialog.reportPathText.getCaretPosition()) + insertMarker + this.reportDialog.reportPathText.getText().substring(this.reportDialog.reportPathText.getCaretPosition()));
        // Clicking the button takes focus away from the field, so this returns it for further
        // editing.
        this.reportDialog.reportPathText.setFocus();
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 119);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int i2 = i % 5;
            int key = 119;
            if (i2 == 0) {
                key = 43;
            } else if (i2 == 1) {
                key = 31;
            } else if (i2 == 2) {
                key = 13;
            } else if (i2 == 3) {
                key = 11;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
