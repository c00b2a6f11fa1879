/*
 * Tests the connection settings of the account selected in the settings dialog. The handler stores
 * that account as the dialog's current account and creates a fresh directory client. If the
 * connection succeeds, it disconnects and shows an information dialog. A wait cursor is shown
 * during the attempt, and the two message texts are built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.ConnectionHelper;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckPermissionListener extends SelectionAdapter {
    final SettingsDialog settingsDialog;
    private static final String[] messages = {decode(toChars("")), decode(toChars(""))};

    CheckPermissionListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        ApplicationUtil.setWaitCursor();

        // The table's selection index picks from accounts, so table rows and the accounts list
        // must keep the same order. With no selection the index is -1 and get throws.
        settingsDialog.currentAccount = settingsDialog.accounts.get(settingsDialog.accountViewer.getTable().getSelectionIndex());
        DirectoryService ldapClient = ConnectionHelper.create();
        // If tryConnect fails, this handler shows no dialog of its own.
        if (ConnectionHelper.tryConnect(settingsDialog.currentAccount, ldapClient)) {
            ldapClient.disconnect();
            MessageDialog.openInformation(null, messages[0], messages[1]);
        }

        ApplicationUtil.setArrowCursor();
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        // A one-character string has its only character XORed with a fixed value. Longer strings
        // pass through unchanged and are handled in decode.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x66;
        }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions. The result is interned, so
     * equal texts share one String instance.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 46;
                    break;
                case 1:
                    key = 67;
                    break;
                case 2:
                    key = 47;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 102;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
