/*
 * Handles the add button of the settings dialog. It fills a new ScanSettings from the form, then
 * runs checks on the form fields and on the existing account list. The first failing check shows
 * an error dialog and returns, leaving the account list unchanged. Only when every check passes is
 * the account appended, with a priority one above the highest present. The form is then cleared
 * and the table refreshed.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Validates the entered account and adds it to the account list
 * 
 */
class AddEntryListener extends SelectionAdapter {
    final SettingsDialog dialog;
    private static final String[] messages;
    
    static {
        messages = new String[] {  xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
        		xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")), 
        		xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars("")) };
    }


    AddEntryListener(final SettingsDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
        final ScanSettings newAccount = new ScanSettings();
        try {
            // Runs before the empty-field checks, so a NumberFormatException from it is reported
            // first, with its own message pair, and the half-filled account is dropped.
            dialog.applyToAccount(newAccount);
        }
        catch (NumberFormatException e) {
            MessageDialog.openError(null, AddEntryListener.messages[1], AddEntryListener.messages[6]);
            return;
        }
        // Account name, domain and port share one title and message, so the error does not say
        // which field was empty.
        if (dialog.accountName.getText().length() == 0) {
            MessageDialog.openError(null, AddEntryListener.messages[7], AddEntryListener.messages[3]);
            return;
        }
        if (dialog.domain.getText().length() == 0) {
            MessageDialog.openError(null, AddEntryListener.messages[7], AddEntryListener.messages[3]);
            return;
        }
        if (dialog.port.getText().length() == 0) {
            MessageDialog.openError(null, AddEntryListener.messages[7], AddEntryListener.messages[3]);
            return;
        }
        // only GSSAPI accounts may leave this field empty
        if (dialog.logFileText.getText().length() == 0 && !newAccount.getPhase().equals(AuthMode.GSSAPI)) {
            MessageDialog.openError(null, AddEntryListener.messages[7], AddEntryListener.messages[3]);
            return;
        }
        // Titles are compared ignoring case, so "Main" and "MAIN" count as duplicates; the error
        // text puts the title between messages[5] and messages[0].
        for (final ScanSettings settings : dialog.accounts) {
            if (settings.getTitle().equalsIgnoreCase(newAccount.getTitle())) {
                MessageDialog.openError(null, AddEntryListener.messages[2], AddEntryListener.messages[5] + newAccount.getTitle() + AddEntryListener.messages[0]);
                return;
            }
        }
        // the text must contain at least one of these markers
        if (dialog.logFileText.getText().indexOf("") == -1
                && dialog.logFileText.getText().indexOf("") == -1
                && dialog.logFileText.getText().indexOf("") == -1) {
            MessageDialog.openError(null, AddEntryListener.messages[4], AddEntryListener.messages[8]);
            return;
        }
        // Starting at -1 gives the first account in an empty list priority 0; with priorities 0, 3
        // and 1 present, the new account gets 4.
        int n = -1;
        for (final ScanSettings settings2 : dialog.accounts) {
            n = Math.max(n, settings2.getPriority());
        }
        newAccount.setPriority(n + 1);
        dialog.accounts.add(newAccount);
        dialog.resetForm();
        dialog.accountViewer.refresh();
    }
    
    /**
     * Turns the string into a char array; only a one-character string is changed here, by XOR with
     * 'A'.
     */
    private static char[] xorToChars(String s) {
		char[] cs = s.toCharArray();
		
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 'A');
		}
		return cs;
	}

	/**
	 * XORs each char in place with a key that cycles through five values by position (indexes 0
	 * and 5 both use 0x15), then interns the result.
	 */
	private static String xorDecode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++)
			cs[i] = (char) (cs[i] 
					^ (i % 5 == 0 ? 0x15 
						: i % 5 == 1 ? 0x23 
						: i % 5 == 2 ? 0x10 
						: i % 5 == 3 ? 0x56 
						: 0x41));
		return new String(cs).intern();
	}
}
