/*
 * Checks the profile edit dialog's count spinner each time its text changes, but only in the trial
 * edition. A value of 0 or above the license's maximum quantity shows an error naming that
 * maximum, built as messages[1] plus the number plus messages[0] under the title messages[2], and
 * then resets the spinner to the maximum.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TrialSelectionLimitListener implements ModifyListener {

	final ProfileEditDialog dialog;

	TrialSelectionLimitListener(ProfileEditDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void modifyText(ModifyEvent e) {
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			// For example, with a maximum of 5, a value of 0 or 7 shows the error and sets the
			// spinner to 5, while 3 passes unchanged.
			if(dialog.countSpinner.getSelection() == 0 || dialog.countSpinner.getSelection() > LicenseLimits.getMaxQuantity()) {
				MessageDialogs.showMessage(MessageDialog.ERROR, messages[2], messages[1] + LicenseLimits.getMaxQuantity() + messages[0]);
				dialog.countSpinner.setSelection(LicenseLimits.getMaxQuantity());
			}
		}
	}

	private static final String[] messages = {
		decodeString(toKeyChars("")),		//0
		decodeString(toKeyChars("")),		//1
		decodeString(toKeyChars(""))		//2
	};

	private static char[] toKeyChars(String s) {
		char[] data = s.toCharArray();
		if(data.length == 1) {
			data[0] ^= 41;
		}
		return data;
	}

	private static String decodeString(char[] data) {
		for(int i = 0, l = data.length; i < l; i++) {
			data[i] ^= (i%5) == 0 ? 111 : (i%5) == 1 ? 108 : (i%5) == 2 ? 11 : (i%5) == 3 ? 56 : 41;
		}
		return new String(data).intern();
	}

}
