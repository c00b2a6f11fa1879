/*
 * Runs license deactivation as a progress task for the license dialog. run asks the license
 * library to auto-deactivate the license that LicenseManager loads. On a completed deactivation it
 * deletes the license file and reports success; otherwise it shows the validation and activation
 * status. Unless the file delete fails, it then resets the license and refreshes the owning dialog
 * on the UI thread. The message texts are static constants built once, at class load, by
 * decodeString.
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
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

class ActivationWorker implements IRunnableWithProgress
{
	/**
	 * Handed to OwnerRefreshRunnable as the last step of run.
	 */
	final LicenseDialog dialog;
	
	ActivationWorker(final LicenseDialog ld)
	{
		this.dialog = ld;
	}
	
	private static final String m00 = decodeString(toKeyChars(""));
	private static final String m01 = decodeString(toKeyChars(""));
	private static final String m02 = decodeString(toKeyChars(""));
	private static final String m03 = decodeString(toKeyChars(""));
	private static final String m04 = decodeString(toKeyChars(""));
	private static final String m05 = decodeString(toKeyChars(""));
	private static final String m06 = decodeString(toKeyChars(""));
	private static final String m07 = decodeString(toKeyChars(""));
	private static final String m08 = decodeString(toKeyChars(""));

	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		// The amount of work is unknown, so the monitor shows indeterminate progress and no
		// worked() calls follow.
		monitor.beginTask(m01, IProgressMonitor.UNKNOWN);
		final License tmpLicense = LicenseValidator.autoDeactivate(LicenseManager.loadLicense());
		// Only DEACTIVATION_COMPLETED leads to deleting the local license file; any other status
		// is reported as an error.
		if (tmpLicense.getActivationStatus().equals(ActivationStatus.DEACTIVATION_COMPLETED))
		{
			try
			{
				LicenseManager.deleteLicenseFile();
			}
			catch (final IOException ioe)
			{
				MessageDialogs.showMessage(SWT.ICON_ERROR, m02, m06 + ioe.getMessage());
				// Returning here skips resetLicense and the owner refresh, so a failed delete
				// leaves both the in-memory license and the dialog as they were.
				return;
			}
			MessageDialogs.showMessage(SWT.ICON_INFORMATION, m03, m04);
			// In compact mode the status details are shown too, after the success message.
			if (BaseInfoDialog.compactMode)
			{
				MessageDialogs.showMessage(SWT.ICON_ERROR, m07, m08 + LicenseManager.getValidationStatusMessage(tmpLicense) + m05 + m00 + LicenseManager.getActivationStatusMessage(tmpLicense));
			}
		}
		else
		{
			MessageDialogs.showMessage(SWT.ICON_ERROR, m07, m08 + LicenseManager.getValidationStatusMessage(tmpLicense) + m05 + m00 + LicenseManager.getActivationStatusMessage(tmpLicense));
		}
		LicenseManager.resetLicense(true);
		// syncExec runs the refresh on the UI thread and waits for it to finish, since widgets may
		// only be touched there.
		Display.getDefault().syncExec(new OwnerRefreshRunnable(this.dialog));
	}
	
    /**
     * Only a one-character input gets this extra XOR before decoding; longer inputs pass through
     * unchanged.
     */
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x2c;
        }
        
        return chars;
    }

    /**
     * Works in place on the given array. The char at index x is XORed with one of five keys chosen
     * by x % 5, so indexes 0 and 5 share a key; for example, x = 7 gives 7 % 5 = 2, which uses key
     * 4. The result is interned.
     */
    private static String decodeString(char s[])
    {
        char result[] = s;
        int lenResult = result.length;
        for (int x=0; x < lenResult; x++)
        {
            result[x] = (char)(result[x] ^ (x % 5 == 0 ? 25 : x % 5 == 1 ? 59 : x % 5 == 2 ? 4 : x % 5 == 3 ? 107 : 44));
        }
        
        return (new String(result)).intern();
    }
}
