/*
 * Handles the delete button. It looks up the account selected in the table and refuses with an
 * error dialog if any rule group in PermissionSettings refers to it. Otherwise it removes the
 * account, clears the form and refreshes the table. It then disables the delete and
 * test-connection buttons.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

/**
 * Removes the selected account unless a rule set still refers to it
 * 
 */
class DeleteEntryListener extends SelectionAdapter {
    final SettingsDialog dialog;
    /**
     * Kept so that both buttons can be disabled after their row is removed.
     */
    private final Button deleteButton;
    private final Button testConnectionButton;
    private static final String[] messages;
    
    static {
        messages = new String[] { xorDecode(xorToChars("")), xorDecode(xorToChars("")) };
    }


    DeleteEntryListener(final SettingsDialog dialog, final Button deleteButton, final Button testConnectionButton) {
        this.dialog = dialog;
        this.deleteButton = deleteButton;
        this.testConnectionButton = testConnectionButton;
    }

    public void widgetSelected(final SelectionEvent event) {
        final ScanSettings account = dialog.accounts.get(dialog.accountViewer.getTable().getSelectionIndex());
        for (final ScanRule state: PermissionSettings.getInstance().getGroups()) {
            // A rule refers to an account when their getOrder values are equal; the first match
            // aborts the delete, with nothing removed.
            if (state.getSettings().getOrder() == account.getOrder()) {
                MessageDialog.openError(null, DeleteEntryListener.messages[1], DeleteEntryListener.messages[0]);
                return;
            }
        }
        // Reads the selection index again; nothing between the lookup and this line changes it, so
        // the same row is removed.
        dialog.accounts.remove(dialog.accountViewer.getTable().getSelectionIndex());
        dialog.resetForm();
        dialog.accountViewer.refresh();
        deleteButton.setEnabled(false);
        testConnectionButton.setEnabled(false);
    }
    
    /**
     * Only a one-character string is changed, by XOR with '0'.
     */
    private static char[] xorToChars(String s) {
		char[] cs = s.toCharArray();
		
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ '0');
		}
		return cs;
	}
    
    /**
     * XORs each char with a key cycling through five values by position, then interns the string.
     */
    private static String xorDecode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++)
			cs[i] = (char) (cs[i] 
					^ (i % 5 == 0 ? 0x65 
						: i % 5 == 1 ? 0x51 
						: i % 5 == 2 ? 0x3C
						: i % 5 == 3 ? 0x0C 
						: '0'));
		return new String(cs).intern();
	}
}
