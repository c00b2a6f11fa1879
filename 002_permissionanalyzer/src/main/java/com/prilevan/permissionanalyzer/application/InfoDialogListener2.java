/*
 * Each time its widget is selected, shows a JFace information dialog over the report dialog's
 * shell. The title and message are two strings built once at class load by the static helpers
 * below.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InfoDialogListener2 extends SelectionAdapter {
    /**
     * The order here is the reverse of the sibling dialog listeners: index 1 is passed as the
     * title and index 0 as the message.
     */
    private static final String[] dialogTexts = {decodeXor(toXorChars("")), decodeXor(toXorChars(""))};
    final ReportDialog reportDialog;

    InfoDialogListener2(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.reportDialog.getShell(), dialogTexts[1], dialogTexts[0]);
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 115);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        int length = chars.length;
        // The key cycles with position mod 5 through 116, 108, 28, 123 and 115. For example,
        // position 8 gives 8 % 5 = 3 and key 123.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int i2 = i % 5;
            int key = 115;
            if (i2 == 0) {
                key = 116;
            } else if (i2 == 1) {
                key = 108;
            } else if (i2 == 2) {
                key = 28;
            } else if (i2 == 3) {
                key = 123;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
