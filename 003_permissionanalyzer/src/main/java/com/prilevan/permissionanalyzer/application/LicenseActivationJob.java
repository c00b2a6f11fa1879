/*
 * Activates the stored license as a task with a progress monitor. It loads the current license and
 * asks LicenseValidator to activate it automatically. On success it writes the returned license
 * string to the license file. Only after that write does it call LicenseManager.resetLicense and
 * refresh the owning dialog through syncExec. A failed activation or a failed write is reported
 * through MessageDialogs and ends the job before the reset.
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

class LicenseActivationJob implements IRunnableWithProgress {
	
	/**
	 * The dialog that is refreshed once the activated license has been written.
	 */
	final LicenseDialog dialog;
	
	private static final String[] messages = new String[] {
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")),
			fromXorChars(toXorChars("")) };
	
	LicenseActivationJob(LicenseDialog dialog) {
		this.dialog = dialog;
	}
	
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The total is UNKNOWN because the job reports no countable steps.
		monitor.beginTask(messages[1], IProgressMonitor.UNKNOWN);
		License license = LicenseValidator.autoActivate(LicenseManager.loadLicense());
		// Success is judged only by the activation status equalling ACTIVATION_COMPLETED, and any
		// other status counts as a failure.
		boolean completed = license.getActivationStatus().equals(ActivationStatus.ACTIVATION_COMPLETED);
		if (completed) {
			MessageDialogs.showMessage(2, messages[4], messages[3]);
		}
		// with the flag set the failure message is shown as well
		if (!completed || BaseInfoDialog.compactMode) {
			// The failure text joins the validation status message and the activation status
			// message, so the user sees both.
			MessageDialogs.showMessage(1, messages[0], new StringBuilder(messages[7]).append(LicenseManager.getValidationStatusMessage(license))
					.append(messages[2]).append(messages[5]).append(LicenseManager.getActivationStatusMessage(license)).toString());
			if (!completed)
				return;
		}
		try {
			// The license string returned by the activation is what gets saved to licenseFilePath.
			FileUtils.writeFile(LicenseManager.licenseFilePath, license.getLicenseString());
		} catch (IOException e) {
			// On a write failure the job returns here, so the license is not reset and the dialog
			// is not refreshed.
			MessageDialogs.showMessage(1, messages[8], new StringBuilder(messages[6]).append(e.getMessage()).toString());
			return;
		}
		LicenseManager.resetLicense(true);
		// syncExec runs the refresh on the UI thread and waits for it to finish, since the
		// dialog's widgets may be touched only from that thread.
		Display.getDefault().syncExec(new OwnerRefreshRunnable(this.dialog));
	}
	
	/**
	 * Only a one-character string has its char XORed with 84, and any other string comes back
	 * unchanged as chars.
	 */
	private static char[] toXorChars(String key) {
		char[] chars = key.toCharArray();
		if (chars.length == 1)
			chars[0] ^= 84;
		return chars;
	}

	private static String fromXorChars(char[] key) {
		// Each char is XORed with a constant chosen by its position modulo 5, cycling through 113,
		// 69, 40, 90 and 84, and the result is interned.
		for (int i = 0, len = key.length; i < len; i++)
			key[i] ^= i % 5 == 0 ? 113 : i % 5 == 1 ? 69 : i % 5 == 2 ? 40 : i % 5 == 3 ? 90 : 84;
		return new String(key).intern();
	}
}
