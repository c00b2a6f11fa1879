/*
 * Keeps the profile dialog's limit spinner within the trial limit. On each change in the trial
 * edition, a value of 0 or above LicenseLimits.getTrialLimit() brings an error message naming the
 * limit and resets the spinner to that limit. Other editions are not checked.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class TrialSelectionLimiter implements ModifyListener {
	public void modifyText(ModifyEvent e) {
		// Zero is rejected along with values above the limit. With a limit of 50, both 0 and 51
		// are reset to 50, while 1 to 50 pass.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)
				&& (owner.limitSpinner.getSelection() == 0 || owner.limitSpinner
						.getSelection() > LicenseLimits.getTrialLimit())) {
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[1], new StringBuilder(
					messages[0]).append(LicenseLimits.getTrialLimit())
					.append(messages[2]).toString());
			// If this reset fires the listener again, the limit value passes the check, so it does
			// not loop.
			owner.limitSpinner.setSelection(LicenseLimits.getTrialLimit());
		}

	}
	
	private static final String messages[] = new String[] {
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars(""))
	};

	/**
	 * Constructs a new instance of TrialSelectionLimiter.
	 *
	 * @param owner - Parent dialog.
	 */
	TrialSelectionLimiter(final ProfileDialog owner) {
		this.owner = owner;
	}
	
	final ProfileDialog owner;
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return chars;
	}
	
	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(char[] chars) {
		// Each char is XORed in place with a key picked by its index modulo 5, and the result is
		// interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 114;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 90;
				break;
			case 3:
				key = 32;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
