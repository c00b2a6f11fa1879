/*
 * Fills in default host and user texts when the database type combo changes, choosing a pair from
 * a fifteen-entry messages table by the combo's selection index. It then enables or disables the
 * schema and secret fields. Each table entry is used exactly once across the eight cases, and the
 * last case clears the user field instead of using an entry. The listener reads and writes widgets
 * owned by the settings dialog, so, as with any SWT widget access, it must run on the UI thread.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SwitchTextListener extends SelectionAdapter {
    /**
     * Entries are not in case order: for example, case 0 takes entries 9 and 5 and case 1 takes
     * entries 2 and 14. Reordering this array changes the defaults of every case.
     */
    private static final String[] messages = {
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars("")),
            decodeString(prepareChars(""))};

    final SettingsDialog settingsDialog;

    SwitchTextListener(final SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    /**
     * Set the default text for Database Type selected
     */
    public void widgetSelected(final SelectionEvent e) {
        // Only indices 0 to 7 are handled. Any other value, such as -1 when nothing is selected,
        // leaves host and user untouched but still reaches the else branch below, which enables
        // schema and secret.
        switch (this.settingsDialog.databaseTypeCombo
                .getSelectionIndex()) {
        case 0:
            this.settingsDialog.databaseHostText
                    .setText(messages[9]);
            this.settingsDialog.databaseUserText
                    .setText(messages[5]);
            break;
        case 1:
            this.settingsDialog.databaseHostText
                    .setText(messages[2]);
            this.settingsDialog.databaseUserText
                    .setText(messages[14]);
            break;
        case 2:
            this.settingsDialog.databaseHostText
                    .setText(messages[8]);
            this.settingsDialog.databaseUserText
                    .setText(messages[4]);
            break;
        case 3:
            this.settingsDialog.databaseHostText
                    .setText(messages[0]);
            this.settingsDialog.databaseUserText
                    .setText(messages[6]);
            break;
        case 4:
            this.settingsDialog.databaseHostText
                    .setText(messages[1]);
            this.settingsDialog.databaseUserText
                    .setText(messages[13]);
            break;
        case 5:
            this.settingsDialog.databaseHostText
                    .setText(messages[3]);
            this.settingsDialog.databaseUserText
                    .setText(messages[11]);
            break;
        case 6:
            this.settingsDialog.databaseHostText
                    .setText(messages[12]);
            this.settingsDialog.databaseUserText
                    .setText(messages[7]);
            break;
        // Case 7 sets a host default but empties the user field, since no user entry is assigned
        // to it.
        case 7:
            this.settingsDialog.databaseHostText
                    .setText(messages[10]);
            this.settingsDialog.databaseUserText
                    .setText("");
            break;
        }

        // Clear and disable the Schema & Secret Word fields for the
        // first DB-type, enable them for all others
        if (this.settingsDialog.databaseTypeCombo
                .getSelectionIndex() == 0) {
            // Clearing before disabling keeps old schema and secret text out of the fields that
            // SaveDataListener reads with getText regardless of their enabled state.
            this.settingsDialog.databaseSchemaText
                    .setText("");
            this.settingsDialog.databaseSecretText
                    .setText("");
            this.settingsDialog.databaseSchemaText.setEnabled(false);
            this.settingsDialog.databaseSecretText.setEnabled(false);
        } else {
            // Other types re-enable the fields but keep whatever text they held before.
            this.settingsDialog.databaseSchemaText.setEnabled(true);
            this.settingsDialog.databaseSecretText.setEnabled(true);
        }
    }

	/**
	 * Each char is XORed in place with a value picked by its index mod 5; for example, index 8
	 * gives 8 % 5 = 3, so 127. The interned result lets equal texts share one String.
	 */
	private static String decodeString(char[] c) {
		int i = 0, len = c.length;
		while (i < len) {
			int x;
			switch (i % 5) {
			case 0:
				x = 41;
				break;
			case 1:
				x = 36;
				break;
			case 2:
				x = 73;
				break;
			case 3:
				x = 127;
				break;
			default:
				x = 113;
			}
			c[i] ^= x;
			i++;
		}
		return (new String(c)).intern();
	}

	/**
	 * A one-char input is XORed with 113 here, before decodeString XORs it again with 41.
	 */
	private static char[] prepareChars(String string) {
    	char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 113;
		}
		return chars;
	}
}
