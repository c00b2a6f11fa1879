/*
 * Deactivates the stored license as a progress-monitored operation. The loaded license goes to
 * LicenseValidator.autoDeactivate. On a completed deactivation the license file is deleted and a
 * success message is shown. Any other status produces an error combining the validation and
 * activation messages. Unless deleting the file fails, the cached license is then reset and
 * DeactivateCompletionRunnable refreshes the dialog on the UI thread.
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
	final LicenseDialog licenseDialog;
	/**
	 * Message texts, decoded once at class initialization and used by index in run.
	 */
	private static final String[] strings = { decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")) };

	DeactivateLicenseTask(LicenseDialog dialog) {
		licenseDialog = dialog;
	}

	public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
		pm.beginTask(strings[4], IProgressMonitor.UNKNOWN);
		License lic = LicenseValidator.autoDeactivate(LicenseManager.loadLicense());
		if (lic.getActivationStatus().equals(ActivationStatus.DEACTIVATION_COMPLETED)) {
			try {
				// The file is deleted only after a completed deactivation; a failed deactivation
				// keeps it on disk.
				LicenseManager.deleteLicenseFile();
			} catch (IOException e) {
				MessageDialogs.showMessage(1, strings[5],
						strings[6] + e.getMessage());
				// Returning skips resetLicense and the refresh, so after a failed delete the
				// dialog keeps its previous status.
				return;
			}

			MessageDialogs.showMessage(2, strings[7],
					strings[0]);
			
		} else {
			MessageDialogs.showMessage(1, strings[2],
					strings[1] + LicenseManager.getValidationStatusMessage(lic) + strings[8]
							+ strings[3] + LicenseManager.getActivationStatusMessage(lic));
		}
		// Reached both after a success and after a failed deactivation.
		LicenseManager.resetLicense(true);
		Display.getDefault().syncExec(new DeactivateCompletionRunnable(this));
	}

	/**
	 * Applies an extra XOR only when the input is one character long.
	 */
	private static char[] toXorChars(String clearString)
	{
		char[] chars = clearString.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ 0x56);
		return chars;
	}
	/**
	 * XORs each character in place with a five-character key, cycling with k % 5, and interns the
	 * result.
	 */
	private static String decodeString(char[] encodedChars)
	{
		int k = 0;
		for (int i = encodedChars.length; k < i; k++)
			encodedChars[k] = (char)(encodedChars[k] ^ "i]/]V".charAt(k % 5));
		return new String(encodedChars).intern();
	}}
