/*
 * Saves the database connection settings entered in the settings dialog when its widget is
 * selected. It reads the type combo index, host, user, schema and secret fields plus the
 * scanOnStart flag and passes them to DBUtil. Success shows an information dialog. Any exception
 * is logged and turned into an error dialog whose text is built from the messages table and
 * DBUtil's error message, with extra hints for certain failures.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveDataListener extends SelectionAdapter {
    private static final String[] messages = {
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

    SaveDataListener(final SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void widgetSelected(final SelectionEvent arg0) {
        // Set before the try so that the finally block always restores the arrow cursor, even when
        // saving throws.
        ApplicationUtil.setWaitCursor();
        try {
            // getSelectionIndex returns -1 when no type is selected, and that value is passed on
            // unchanged.
            DBUtil.saveDatabaseSettings(
                this.settingsDialog.databaseTypeCombo.getSelectionIndex(),
                this.settingsDialog.databaseHostText.getText(),
                this.settingsDialog.databaseUserText.getText(),
                this.settingsDialog.databaseSchemaText.getText(),
                this.settingsDialog.databaseSecretText.getText(),
                this.settingsDialog.scanOnStart);
            MessageDialog.openInformation(null,
                messages[2], messages[4]);
        } catch (Exception ex) {
            SettingsDialog.logger.error(
                messages[8], ex);
            String mssg = messages[6] + DBUtil.getErrorMessage(ex);
            // The message is lowercased before the check, but messages[3] is used as stored.
            if (mssg.toLowerCase()
                    .contains(messages[3])) {
                mssg += messages[1];
            }
            // Hints are appended in a fixed order: the text-match hint first, then the
            // ClassNotFoundException hint, and messages[5] always last.
            if (ex instanceof ClassNotFoundException) {
                mssg += messages[0];
            }
            mssg += messages[5];
            MessageDialog.openError(null,
                messages[7], mssg);
        } finally {
            ApplicationUtil.setArrowCursor();
        }
    }

	/**
	 * Each char is XORed in place with a value picked by its index mod 5, so index 5 reuses 18;
	 * the result is interned so equal texts share one String.
	 */
	private static String decodeString(char[] c) {
		int i = 0, len = c.length;
		while (i < len) {
			int x;
			switch (i % 5) {
			case 0:
				x = 18;
				break;
			case 1:
				x = 32;
				break;
			case 2:
				x = 112;
				break;
			case 3:
				x = 60;
				break;
			default:
				x = 14;
			}
			c[i] ^= x;
			i++;
		}
		return (new String(c)).intern();
	}

	/**
	 * A one-char input is XORed with 14 here, so after decoding its char carries both 14 and 18.
	 */
	private static char[] prepareChars(String string) {
    	char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 14;
		}
		return chars;
	}
}
