/*
 * Saves the database settings from the settings dialog's fields through DBUtil when the control is
 * selected, showing a wait cursor for the duration. On success an information dialog confirms the
 * save. On any exception the error is logged, and a message is built from fixed texts plus
 * DBUtil's error description. The messages array is built once at class load by XOR-decoding each
 * literal.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveRecordListener extends SelectionAdapter {

	final SettingsDialog settingsDialog;
	
	private static final String[] messages = {
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer("")),
		decodeString(toCharBuffer(""))
	};

	SaveRecordListener(SettingsDialog settingsDialog) {
		super();
		this.settingsDialog = settingsDialog;
	}
	
	public void widgetSelected(SelectionEvent event) {
		ApplicationUtil.setWaitCursor();
		try {
			
			// Six values go in: the combo's selection index, the host, user, schema and secret
			// texts, and the scanOnStart flag.
			DBUtil.saveDatabaseSettings(
				settingsDialog.databaseTypeCombo.getSelectionIndex(),
				settingsDialog.databaseHostText.getText(),
				settingsDialog.databaseUserText.getText(),
				settingsDialog.databaseSchemaText.getText(),
				settingsDialog.databaseSecretText.getText(),
				settingsDialog.scanOnStart);
			
			MessageDialog.openInformation(null, messages[1], messages[8]);
		}
		catch (Exception e) {
			
			SettingsDialog.logger.error(messages[3], e);
			
			String errorMsg = messages[4] + DBUtil.getErrorMessage(e);

			// The test lower-cases only the error text, so messages[2] matches only if it holds no
			// upper-case letters.
			if (errorMsg.toLowerCase().contains(messages[2])) {
				errorMsg += messages[5];
			}

			if (e instanceof ClassNotFoundException) {
				errorMsg += messages[6];
			}

			// messages[7] is appended in every case, after any hints.
			errorMsg += messages[7];

			MessageDialog.openError(null, messages[0], errorMsg);
		}
		finally {
			// Runs on success and failure alike, so the wait cursor is always reset.
			ApplicationUtil.setArrowCursor();
		}
	}
	
	private static char[] toCharBuffer(String name) {
		char[] cs = name.toCharArray();
		if (cs.length == 1 ) {
			cs[0] ^= 0x16;
		}
		return cs;
	}

	private static String decodeString(char[] cs) {
		for (int i = 0, len = cs.length; i < len; i++) {
			int key = 0;
			switch (i % 5) {
				case 0: key = 0x5E; break;
				case 1: key = 0x38; break;
				case 2: key = 0x44; break;
				case 3: key = 0x58; break;
				default: key = 0x16;
			}
			cs[i] ^= key;
		}
		return new String(cs).intern();
	}
}
