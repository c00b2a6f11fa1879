/*
 * Flips the confirm setting held by AnalyzerSettings from a toolbar command, logs the new value,
 * refreshes the UI and informs the user with dialogs. Dialog texts and the log prefix come from
 * labels, which decodeChars and decode fill at class load with this class's own five keys.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.AnalyzerSettings;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HideModifyACEHandler {

	private static final Logger logger = LoggerFactory.getLogger(HideModifyACEHandler.class.getName());
	private static final String[] labels = {
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")), //$NON-NLS-1$
			decode(decodeChars("")) //$NON-NLS-1$
	};

	@Execute
	public void toggleVisibility(Shell shell, MPart hidePart) {

		AnalyzerSettings settings = AnalyzerSettings.getInstance();
		// The new value is the negation of the stored one, so every call toggles it.
		boolean enableAclModification = !settings.isConfirmEnabled();

		logger.info(new StringBuilder(labels[3]).append(enableAclModification).toString());
		// The value is stored before refreshUi runs, so the refresh sees the new state.
		settings.setConfirmEnabled(enableAclModification);
		settings.refreshUi(false);

		// Turning the setting on shows a first dialog, and when ModifyACEHandler.flag is 0 the
		// method returns there. Turning it off, or a non-zero flag, leads to the second dialog.
		if (enableAclModification) {
			MessageDialog.openInformation(null, labels[2], labels[4]);
			if (ModifyACEHandler.flag == 0) {
				return;
			}
		}

		MessageDialog.openInformation(null, labels[1], labels[0]);

	}

	private static char[] decodeChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= (char) 0x3A;
		}
		return chars;
	}

	/**
	 * Each char is XORed with a key chosen by its index mod 5; index 3 uses 0x01.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x57;
				break;
			case 1:
				chars[i] ^= 0x52;
				break;
			case 2:
				chars[i] ^= 0x6F;
				break;
			case 3:
				chars[i] ^= 0x01;
				break;
			default:
				chars[i] ^= 0x3A;
			}
		}
		return new String(chars).intern();
	}
}
