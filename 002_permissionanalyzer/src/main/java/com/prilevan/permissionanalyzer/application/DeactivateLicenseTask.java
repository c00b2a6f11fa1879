/*
 * Runs license deactivation as a JFace progress operation. It auto-deactivates with
 * LicenseManager's configuration. On DEACTIVATION_COMPLETED it deletes the license file before
 * reporting success; otherwise it reports the failure with license info and details. The active
 * flag is then set to the opposite of the outcome, and the license dialog is refreshed on the UI
 * thread through DeactivateLicenseDoneRunnable. If deleting the file fails, the method returns
 * early and neither the flag nor the dialog changes.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class DeactivateLicenseTask implements IRunnableWithProgress {

	public void run(IProgressMonitor monitor)
			throws InvocationTargetException,
			InterruptedException {
		// A total of -1 is IProgressMonitor.UNKNOWN, so the progress bar is indeterminate.
		monitor.beginTask(messages[1], -1);
		License license = LicenseValidator.autoDeactivate(LicenseManager.getLicenseConfig());
		boolean deactivated = license.getActivationStatus().equals(ActivationStatus.DEACTIVATION_COMPLETED);
		if(deactivated) {
			try {
				// The file is removed before the success message, so success is shown only once
				// the local license file is gone.
				LicenseManager.removeLicenseFile();
			} catch (IOException e) {
				UserDialogs.showMessage(1, messages[2], 
						new StringBuilder(messages[6]).append(e.getMessage()).toString());
				return;
			}
			UserDialogs.showMessage(2, messages[3], messages[4]);
		} else {
			UserDialogs.showMessage(1, messages[7], 
					new StringBuilder(messages[8])
					.append(LicenseManager.getLicenseInfo(license))
					.append(messages[5])
					.append(messages[0]).append(LicenseManager.getLicenseDetails(license))
					.toString());
		}
		// A failed deactivation leaves the license marked active.
		LicenseManager.setLicenseActive(!deactivated);
		// syncExec blocks until the dialog refresh has run on the UI thread.
		Display.getDefault().syncExec(new DeactivateLicenseDoneRunnable(this));
	}
	
	private static final String messages[] = new String[] {
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars("")),
		decode(toXorChars(""))
	};
	
	/**
	 * The owning license dialog.
	 */
	final LicenseDialog owner;
	
	/**
	 * Constructs a new instance of this task.
	 *
	 * @param owner a license dialog instance.
	 */
	DeactivateLicenseTask(final LicenseDialog owner) {
		this.owner = owner;
	}
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x6d;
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
				key = 17;
				break;
			case 1:
				key = 35;
				break;
			case 2:
				key = 92;
				break;
			case 3:
				key = 84;
				break;
			default:
				key = 109;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
