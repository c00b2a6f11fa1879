/*
 * Each time its widget is selected, shows a JFace information dialog over the report dialog's
 * shell. The title and message are two strings built once at class load by the static helpers
 * below.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class NoticeDialogListener extends SelectionAdapter {
    /**
     * Index 0 is passed as the dialog title and index 1 as the message.
     */
    private static final String[] dialogTexts = {decodeXor(toXorChars("")), decodeXor(toXorChars(""))};
    final ReportDialog reportDialog;

    NoticeDialogListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(this.reportDialog.getShell(), dialogTexts[0], dialogTexts[1]);
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 74);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        int length = chars.length;
        // The key cycles with position mod 5 through 80, 26, 47, 118 and 74. For example, position
        // 6 gives 6 % 5 = 1 and key 26.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int i2 = i % 5;
            int key = 74;
            if (i2 == 0) {
                key = 80;
            } else if (i2 == 1) {
                key = 26;
            } else if (i2 == 2) {
                key = 47;
            } else if (i2 == 3) {
                key = 118;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
