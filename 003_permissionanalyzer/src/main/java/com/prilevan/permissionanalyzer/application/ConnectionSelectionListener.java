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

    ConnectionSelectionListener(SettingsDialog settingsdialog, Button button, Button button1) {
        settingsDialog = settingsdialog;
        deleteButton = button;
        testConnectionButton = button1;
    }

    public void selectionChanged(SelectionChangedEvent selectionchangedevent) {
        // with unsaved edits, ask first; on confirm the changes must be saved before switching
        if (!settingsDialog.editing
                && (settingsDialog.selectedAccount == null || !settingsDialog.selectedAccount.isModified())
                || !MessageDialog.openConfirm(settingsDialog.getShell(), strings[0], strings[1])
                || settingsDialog.saveChanges()) {
            if (settingsDialog.accounts.size() > 0
                    && settingsDialog.accountViewer.getTable().getSelectionIndex() != -1) {
                deleteButton.setEnabled(true);
                testConnectionButton.setEnabled(true);
                settingsDialog.currentAccount = settingsDialog.accounts
                        .get(settingsDialog.accountViewer.getTable().getSelectionIndex());
                settingsDialog.editPanel.setEnabled(true);
                settingsDialog.accountName.setText(settingsDialog.currentAccount.getTitle());
                settingsDialog.domain.setText(settingsDialog.currentAccount.getSubtitle());
                settingsDialog.port.setText(String.valueOf(settingsDialog.currentAccount.getSequence()));
                if (settingsDialog.currentAccount.isVisible()) {
                    settingsDialog.summary.setText("");
                    if (HeaderDialogBase.compactMode != 0)
                        settingsDialog.summary.setText(settingsDialog.currentAccount.getSummary());
                } else {
                    settingsDialog.summary.setText(settingsDialog.currentAccount.getSummary());
                }
                settingsDialog.policy.select(settingsDialog.currentAccount.getPolicy().ordinal());
                settingsDialog.phase.select(settingsDialog.currentAccount.getPhase().ordinal());
                settingsDialog.phase.notifyListeners(13, new Event());
                settingsDialog.hint.setText(settingsDialog.currentAccount.getHint());
                settingsDialog.editing = false;
            }
        } else {
            return;
        }
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'p';
        }
        return chars;
    }

    private static String decodeString(char[] encodedChars) {
        int k = 0;
        for (int i = encodedChars.length; k < i; k++) {
            encodedChars[k] = (char) (encodedChars[k] ^ "<'\025Kp"
                    .charAt(k % 5));
        }
        return new String(encodedChars).intern();
    }
}
