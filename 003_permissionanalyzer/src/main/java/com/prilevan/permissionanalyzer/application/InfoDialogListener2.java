/*
 * Shows an information message box over the report dialog's shell, with labels[1] as the title and
 * labels[0] as the message. Both labels are computed once, when the class loads, through toChars
 * and then decodeXorString.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InfoDialogListener2 extends SelectionAdapter {

    final ReportDialog reportDialog;
    private static final String[] labels = new String[] {
            decodeXorString(toChars("")),
            decodeXorString(toChars("")) };

    InfoDialogListener2(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        MessageDialog.openInformation(reportDialog.getShell(), labels[1], labels[0]);
    }

    // 單一字元的字串先以固定鍵值遮罩
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Only single-character input is XORed with 0x77 first. The index-0 key 53 is then
            // applied on top of it in decodeXorString.
            chars[0] ^= 0x77;
        }
        return chars;
    }

    // 以五個鍵值循環 XOR 還原字串
    private static String decodeXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The keys repeat every five characters, so index 5 reuses key 53 and index 9 uses
            // 119.
            switch (i % 5) {
                case 0:
                    key = 53;
                    break;
                case 1:
                    key = 56;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 119;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
