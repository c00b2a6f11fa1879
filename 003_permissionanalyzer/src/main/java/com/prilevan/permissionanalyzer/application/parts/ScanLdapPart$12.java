/*
 * Handles a click on the test button by trying a directory connection for the table row that is
 * currently selected. It stores that row as the part's selected entry and creates a provider with
 * LdapConnectionHelper. If tryConnect succeeds for the entry's report, it binds, prints the status
 * and shows an information dialog. Any exception shows an error dialog, is logged with the entry's
 * text, and clears the report summary when the report is visible. The wait cursor is set first and
 * the arrow cursor is restored on both paths, because the catch block does not rethrow.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.LdapConnectionHelper;
import com.prilevan.permissionanalyzer.LdapDirectory;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$12 extends SelectionAdapter {
    final ScanLdapPart owner;
    /**
     * Built once at class load by passing each literal through toXorChars and then decodeString.
     * Indices 0 and 4 are the success dialog's title and text, 2 and 3 are the error dialog's, and
     * 1 prefixes the log message.
     */
    private static final String[] labels = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")) };

    ScanLdapPart$12(ScanLdapPart parent) {
        this.owner = parent;
    }

    public void widgetSelected(SelectionEvent e) {
        ApplicationUtil.setWaitCursor();
        // The table's selection index is used directly as a position in owner.entries, so table
        // rows and list positions must stay in the same order. This lookup runs before the try
        // block, and the part enables this button only after a row is selected.
        owner.selectedEntry = owner.entries.get(owner.entryTable.getTable().getSelectionIndex());
        try {
            LdapDirectory connection = LdapConnectionHelper.createProvider();
            // Bind and status output run only when tryConnect returns true; a false result shows
            // no dialog at all.
            if (LdapConnectionHelper.tryConnect(owner.selectedEntry.getReport(), connection)) {
                connection.bind(owner.selectedEntry);
                connection.printStatus();
                MessageDialog.openInformation(null, labels[0], labels[4]);
            }
        } catch (Exception e1) {
            // The exception message is appended to label 3 to form the dialog text.
            MessageDialog.openError(null, labels[2], labels[3] + e1.getMessage());
            ScanLdapPart.log.error(labels[1] + owner.selectedEntry.toString(), e1);
            if (owner.selectedEntry.getReport().isVisible())
                owner.selectedEntry.getReport().setSummary("");
        }
        ApplicationUtil.setArrowCursor();
    }

    /**
     * Converts to a char array and XORs the character with 'r' only when the input is exactly one
     * character long; empty or longer input passes through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'r');
        }
        return chars;
    }

    /**
     * XORs each character in place with one of five keys chosen by position modulo 5, so positions
     * 0, 5 and 10 share the first key. The array is modified and then interned as a String.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 0x28;
                    break;
                case 1:
                    keyChar = 0x46;
                    break;
                case 2:
                    keyChar = 0x50;
                    break;
                case 3:
                    keyChar = 0x15;
                    break;
                default:
                    keyChar = 0x72;
            }
            char encodedChar = chars[i];
            encodedChar = (char) (encodedChar ^ keyChar);
            chars[i] = encodedChar;
        }
        return new String(chars).intern();
    }
}
