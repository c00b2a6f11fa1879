/*
 * Deletes the connection selected in the settings dialog unless a rule in PermissionSettings still
 * uses it. A rule counts as using it when its settings order equals the selected account's order;
 * the handler then shows an error and stops. Otherwise the account is removed at its table index,
 * the form is reset and the viewer refreshed. The delete and test buttons are then disabled.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DeleteConnectionListener extends SelectionAdapter {
    private final Button testConnectionButton;
    final SettingsDialog settingsDialog;
    private final Button deleteButton;
    private static final String[] messages = {decode(toChars("")), decode(toChars(""))};

    DeleteConnectionListener(SettingsDialog settingsDialog, Button deleteButton, Button testConnectionButton) {
        this.settingsDialog = settingsDialog;
        this.deleteButton = deleteButton;
        this.testConnectionButton = testConnectionButton;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        boolean interactive = ImageMessageDialog.interactive;
        // Rules are matched to this account by order value, not by object identity.
        ScanSettings account = settingsDialog.accounts.get(settingsDialog.accountViewer.getTable().getSelectionIndex());
        PermissionSettings settings = PermissionSettings.getInstance();
        Iterator<ScanRule> iter = settings.getGroups().iterator();
        // The connection must not be deleted while a policy still uses it
        for (boolean skipCheck = interactive; skipCheck || iter.hasNext(); skipCheck = false) {
            if (iter.next().getSettings().getOrder() == account.getOrder()) {
                // messages[1] fills the dialog title and messages[0] the body. The early return
                // leaves the list, form and buttons unchanged.
                MessageDialog.openError(null, messages[1], messages[0]);
                return;
            }
        }

        // Removal reuses the table selection index, so the accounts list must still match the
        // table row order.
        settingsDialog.accounts.remove(settingsDialog.accountViewer.getTable().getSelectionIndex());
        settingsDialog.resetForm();
        settingsDialog.accountViewer.refresh();
        // Both buttons act on a selected account and are turned off once it is removed.
        deleteButton.setEnabled(false);
        testConnectionButton.setEnabled(false);
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        // Only a one-character string is altered here, with a single XOR; other lengths are
        // returned as given.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key that repeats every five positions, and the built string
     * is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 54;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
