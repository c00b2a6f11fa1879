/*
 * Runs license activation as a JFace progress operation. It auto-activates with LicenseManager's
 * configuration and reports the outcome through UserDialogs. It then writes the returned license
 * string to the license file, records the active flag, and refreshes the license dialog on the UI
 * thread through ActivateLicenseDoneRunnable. The file is written whether or not activation
 * completed. If that write fails, the flag update and the dialog refresh are both skipped.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ActivateLicenseTask implements IRunnableWithProgress {
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException,
			InterruptedException {
		// A total of -1 is IProgressMonitor.UNKNOWN, so the monitor shows an indeterminate bar.
		monitor.beginTask(messages[1], -1);
		License license = LicenseValidator.autoActivate(LicenseManager.getLicenseConfig());
		// Only ACTIVATION_COMPLETED counts as success; every other status takes the failure
		// branch.
		boolean activated = license.getActivationStatus().equals(ActivationStatus.ACTIVATION_COMPLETED);
		if(activated) {
			UserDialogs.showMessage(2, messages[4], messages[3]);
		} else {
			// The failure text places LicenseManager's license info and details between fixed
			// message parts.
			UserDialogs.showMessage(1, messages[0], 
					new StringBuilder(messages[7])
					.append(LicenseManager.getLicenseInfo(license))
					.append(messages[2]).append(messages[5])
					.append(LicenseManager.getLicenseDetails(license))
					.toString());
		}
		try {
			ApplicationUtil.writeFile(LicenseManager.licenseFilePath, license.getLicenseString());
		} catch(IOException e) {
			UserDialogs.showMessage(1, messages[8], 
					new StringBuilder(messages[6]).append(e.getMessage()).toString());
			
			return;
		}
		// This runs only after the write succeeded, so the flag is never set for a license string
		// that was not saved.
		LicenseManager.setLicenseActive(activated);
		// syncExec blocks this worker thread until the refresh has run on the UI thread.
		Display.getDefault().syncExec(new ActivateLicenseDoneRunnable(this));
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
	 * Constructs a new instance of this task.
	 *
	 * @param owner a license dialog instance.
	 */
	ActivateLicenseTask(final LicenseDialog owner) {
		this.owner = owner;
	}
	
	/**
	 * The owning license dialog.
	 */
	final LicenseDialog owner;
	
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}
	
	/**
	 * Decodes an obfuscated string constant.
	 */
	private static String decode(char[] chars) {
		// Each char is XORed in place with one of five keys chosen by its index modulo 5; index 7,
		// for example, uses the case 2 key. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 63;
				break;
			case 1:
				key = 12;
				break;
			case 2:
				key = 96;
				break;
			case 3:
				key = 85;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
