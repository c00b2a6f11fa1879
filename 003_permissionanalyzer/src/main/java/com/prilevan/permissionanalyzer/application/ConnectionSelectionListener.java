/*
 * Keeps the settings dialog's account form in step with the selected row of the account table. On
 * a selection change it first resolves pending edits. It then enables the delete, test-connection
 * and apply buttons and copies the chosen account's fields into the name, host, port, password,
 * encryption, authentication and comment controls. It works directly on SettingsDialog's modified
 * flag, accounts list and currentAccount field.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

class ConnectionSelectionListener implements ISelectionChangedListener {
    final SettingsDialog settingsDialog;
    private final Button deleteButton;
    private final Button testConnectionButton;
    private static final String[] strings = { decodeString(toXorChars("")),
            decodeString(toXorChars("")) };

    ConnectionSelectionListener(SettingsDialog settingsdialog, Button button, Button testButton) {
        settingsDialog = settingsdialog;
        deleteButton = button;
        testConnectionButton = testButton;
    }

    /**
     * Edits count as pending when either the dialog's modified flag or the selected account's own
     * modified flag is set. Declining the confirmation switches without saving. A failed
     * validateAndSave returns and leaves the form untouched.
     */
    public void selectionChanged(SelectionChangedEvent selectionchangedevent) {
        // with unsaved edits, ask first; on confirm the changes must be saved before switching
        if (!settingsDialog.modified
                && (settingsDialog.selectedAccount == null || !settingsDialog.selectedAccount.getModified())
                || !MessageDialog.openConfirm(settingsDialog.getShell(), strings[0], strings[1])
                || settingsDialog.validateAndSave()) {
            // Needs both a non-empty account list and a selected row, because the selection index
            // is used directly as an index into accounts.
            if (settingsDialog.accounts.size() > 0
                    && settingsDialog.accountViewer.getTable().getSelectionIndex() != -1) {
                deleteButton.setEnabled(true);
                testConnectionButton.setEnabled(true);
                // Assumes the table rows are in the same order as the accounts list.
                settingsDialog.currentAccount = settingsDialog.accounts
                        .get(settingsDialog.accountViewer.getTable().getSelectionIndex());
                settingsDialog.applyButton.setEnabled(true);
                settingsDialog.nameText.setText(settingsDialog.currentAccount.getLabel());
                settingsDialog.hostCombo.setText(settingsDialog.currentAccount.getDescription());
                settingsDialog.portCombo.setText(String.valueOf(settingsDialog.currentAccount.getLimit()));
                // For strict accounts the password field is cleared, and it is refilled only when
                // AbstractInfoDialog.layoutFlag is non-zero; other accounts always show their
                // stored pattern.
                if (settingsDialog.currentAccount.isStrict()) {
                    settingsDialog.passwordText.setText("");
                    if (AbstractInfoDialog.layoutFlag != 0)
                        settingsDialog.passwordText.setText(settingsDialog.currentAccount.getPattern());
                } else {
                    settingsDialog.passwordText.setText(settingsDialog.currentAccount.getPattern());
                }
                // Combo items are chosen by enum ordinal, so their order must match the
                // declaration order of the mode and scope enums.
                settingsDialog.encryptionCombo.select(settingsDialog.currentAccount.getMode().ordinal());
                settingsDialog.authMethodCombo.select(settingsDialog.currentAccount.getScope().ordinal());
                // Event type 13 is SWT.Selection; firing it lets the authentication combo's
                // listeners react, since a programmatic select does not notify them.
                settingsDialog.authMethodCombo.notifyListeners(13, new Event());
                settingsDialog.commentText.setText(settingsDialog.currentAccount.getFolder());
                // Reset last so that the values just copied in do not leave the form marked as
                // changed.
                settingsDialog.modified = false;
            }
        } else {
            return;
        }
    }

    /**
     * Applies an extra XOR only to a one-character input; longer inputs are returned as is.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'p';
        }
        return chars;
    }

    /**
     * XORs each character in place with a five-character key, cycling with k % 5, then interns the
     * result.
     */
    private static String decodeString(char[] encodedChars) {
        int k = 0;
        for (int i = encodedChars.length; k < i; k++) {
            encodedChars[k] = (char) (encodedChars[k] ^ "<'\025Kp"
                    .charAt(k % 5));
        }
        return new String(encodedChars).intern();
    }
}
