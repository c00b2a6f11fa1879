/*
 * Guards the retries spinner of a target edit dialog in the trial edition. Whenever the spinner's
 * text changes to zero or to a value above the trial limit, it shows a message that includes the
 * limit and resets the spinner to the limit. The message texts come from a three-entry string
 * table that is decoded when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.LicenseLimits;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TrialLimitModifyListener implements ModifyListener {
	final TargetEditDialog targetEditDialog;
	private static final String[] strings = new String[3];
	static {
		strings[0] = xorDecode(xorPrepare(""));
		strings[1] = xorDecode(xorPrepare(""));
		strings[2] = xorDecode(xorPrepare(""));
	}
	TrialLimitModifyListener(TargetEditDialog targetEditDialog) {
		this.targetEditDialog = targetEditDialog;
	}
	@SuppressWarnings("synthetic-access")
	public void modifyText(ModifyEvent event) {
		// Both bounds are checked. With a limit of 3, for example, values 1 to 3 pass, while 0 or
		// 4 trigger the message and the reset. Non-trial editions skip the check entirely.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL) && (targetEditDialog.retriesSpinner.getSelection() == 0 || targetEditDialog.retriesSpinner.getSelection() > LicenseLimits.getTrialLimit())) {
			MessageDialogs.showMessage(1, strings[1], new StringBuilder(strings[2]).append(LicenseLimits.getTrialLimit()).append(strings[0]).toString());
			// If this setSelection fires the listener again, the value now equals the limit, so
			// the check fails unless the limit is zero.
			targetEditDialog.retriesSpinner.setSelection(LicenseLimits.getTrialLimit());
		}
	}
	
	private static char[] xorPrepare(String s) {
		char[] keys = s.toCharArray();
		// single-character strings carry an extra XOR
		if (keys.length == 1) {
			// Applied before xorDecode, so a one-character string is XORed twice at index 0.
			keys[0] ^= 0x67;
		}
		return keys;
	}
	
	private static String xorDecode(char[] data) {
		int length = data.length;
		for (int i = 0; i < length; i++) {
			int key;
			// The key is chosen by i % 5; for example, index 8 uses the case 3 key.
			switch (i % 5) {
				case 0: {
					key = 0x1d;
				} break;
				case 1: {
					key = 0x75;
				} break;
				case 2: {
					key = 0x2b;
				} break;
				case 3: {
					key = 0x40;
				} break;
				default: {
					key = 0x67;
				} break;
			}
			data[i] ^= key;
		}
		return new String(data).intern();
	}
}
