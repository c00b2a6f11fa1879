/*
 * Activates the stored license as a progress-monitored operation and reports the outcome. The
 * license loaded by LicenseManager goes to LicenseValidator.autoActivate, and a success or failure
 * message is shown. The returned license string is then written back to the license file in either
 * case. A write failure shows an error and ends the run early. Otherwise the cached license is
 * reset and ActivateCompletionRunnable refreshes the dialog on the UI thread through syncExec.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.ActivationStatus;
import com.license4j.License;
import com.license4j.LicenseValidator;
import com.license4j.util.FileUtils;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ActivateLicenseTask implements IRunnableWithProgress {
	final LicenseDialog licenseDialog;
	/**
	 * Message texts, decoded once when the class initializes; run refers to them only by index.
	 */
	private static final String[] strings = { decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")) };

	ActivateLicenseTask(LicenseDialog dialog) {
		licenseDialog = dialog;
	}

	public void run(IProgressMonitor pm) throws InvocationTargetException, InterruptedException {
		// The total work is unknown, so the monitor shows indeterminate progress.
		pm.beginTask(strings[8], IProgressMonitor.UNKNOWN);

		License lic = LicenseValidator.autoActivate(LicenseManager.loadLicense());
		if ((lic.getActivationStatus().equals(ActivationStatus.ACTIVATION_COMPLETED))) {
			MessageDialogs.showMessage(2, strings[2], strings[3]);
		} else {
			// The failure text joins the validation and activation status messages, so the user
			// sees both.
			MessageDialogs.showMessage(1, strings[6],
					strings[4] + LicenseManager.getValidationStatusMessage(lic) + strings[5]
							+ strings[0] + LicenseManager.getActivationStatusMessage(lic));
		}

		try {
			// This also runs after a failed activation, so the file holds whatever license string
			// autoActivate returned.
			FileUtils.writeFile(LicenseManager.licenseFilePath, lic.getLicenseString());
		} catch (IOException e1) {
			MessageDialogs.showMessage(1, strings[1],
					strings[0x00000007] + e1.getMessage());
			// Returning here skips resetLicense and the dialog refresh, so the dialog keeps
			// showing its previous status.
			return;
		}

		LicenseManager.resetLicense(true);

		/*
		 * refresh the UI.
		 */
		Display.getDefault().syncExec(new ActivateCompletionRunnable(this));
	}

	/**
	 * Applies an extra XOR to a one-character input before decodeString runs; longer inputs pass
	 * through unchanged.
	 */
	private static char[] toXorChars(String clearString)
	{
		char[] chars = clearString.toCharArray();
		if (chars.length == 1)
			chars[0] = (char) (chars[0] ^ '(');
		return chars;
	}
	/**
	 * XORs each character in place with a five-character key, cycling with k % 5, then interns the
	 * result; the input array is overwritten.
	 */
	private static String decodeString(char[] encodedChars)
	{
		int k = 0;
		for (int i = encodedChars.length; k < i; k++)
			encodedChars[k] = (char)(encodedChars[k] ^ "^\034I\037(".charAt(k % 5));
		return new String(encodedChars).intern();
	}}
