/*
 * Handles the test-connection button. It stores the account selected in the table as the dialog's
 * currentAccount and tries to connect with a new provider from LdapConnectionHelper. On success it
 * prints the directory status and shows an information box; a failed attempt shows nothing here.
 * The wait cursor frames the whole attempt.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LdapConnectionHelper;
import com.prilevan.permissionanalyzer.LdapDirectory;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tests the connection of the selected account
 * 
 */
class ApplyEntryListener extends SelectionAdapter {
    final SettingsDialog dialog;
    private static final String[] messages;
    
    static {
        messages = new String[] { xorDecode(xorToChars("")), xorDecode(xorToChars(""))};
    }


    ApplyEntryListener(final SettingsDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
    	ApplicationUtil.setWaitCursor();
    	// Expects a selected row, since getSelectionIndex returns -1 when none is selected.
    	dialog.currentAccount = dialog.accounts.get(dialog.accountViewer.getTable().getSelectionIndex());
		final LdapDirectory directory = LdapConnectionHelper.createProvider();
		if (LdapConnectionHelper.tryConnect(dialog.currentAccount, directory)) 
		{
			directory.printStatus();
			MessageDialog.openInformation(null, messages[1], messages[0]);
		}
		ApplicationUtil.setArrowCursor();
    }
    
    /**
     * Only a one-character string is changed, by XOR with 4.
     */
    private static char[] xorToChars(String s) {
		char[] cs = s.toCharArray();
		
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 4);
		}
		return cs;
	}

	/**
	 * XORs each char with a key cycling through five values by position, then interns the string.
	 */
	private static String xorDecode(char[] cs) {
		for (int i = 0, j = cs.length; i < j; i++)
			cs[i] = (char) (cs[i] 
					^ (i % 5 == 0 ? 0x66 
						: i % 5 == 1 ? 0x27 
						: i % 5 == 2 ? 0x63 
						: i % 5 == 3 ? 0x1F 
						: 4));
		return new String(cs).intern();
	}
}
