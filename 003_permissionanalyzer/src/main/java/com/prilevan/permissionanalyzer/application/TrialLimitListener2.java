/*
 * Enforces the trial cap on the profile dialog's limitSpinner each time its value changes, but
 * only in the TRIAL edition. A selection of 0, or one above LicenseLimits.getTrialLimit(), shows
 * an error message that names the cap and resets the spinner to the cap.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * <pre>
 * Limit to apply in trial version.
 * </pre>
 *
 */
class TrialLimitListener2 implements ModifyListener
{
	final ProfileDialog form;
	
	TrialLimitListener2(final ProfileDialog f2)
	{
		this.form = f2;
	}

	private static final String m00 = decodeString(toKeyChars(""));
	private static final String m01 = decodeString(toKeyChars(""));
	private static final String m02 = decodeString(toKeyChars(""));

	public void modifyText(final ModifyEvent me)
	{
		// Any other edition skips the check entirely.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL))
		{
			// For example, with a trial limit of 10, a value of 0 or 11 is reset to 10, while
			// values 1 to 10 are accepted.
			if ((this.form.limitSpinner.getSelection() == 0) || (this.form.limitSpinner.getSelection() > LicenseLimits.getTrialLimit()))
			{
				MessageDialogs.showMessage(SWT.ICON_ERROR, m01, m00 + LicenseLimits.getTrialLimit() + m02);
				// If this call raises another modify event, the new value equals the cap and
				// passes the check, so it does not loop.
				this.form.limitSpinner.setSelection(LicenseLimits.getTrialLimit());
			}
		}
	}
	
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();

        if (chars.length == 1)
        {
            // Only a one-character input gets this extra XOR before decodeString runs.
            chars[0] ^= 0x3b;
        }
        
        return chars;
    }

    private static String decodeString(char s[])
    {
        char result[] = s;
        int lenResult = result.length;
        for (int x=0; x < lenResult; x++)
        {
            // The key cycles through five values by x % 5; for example, x = 1 uses 98.
            result[x] = (char)(result[x] ^ (x % 5 == 0 ? 28 : x % 5 == 1 ? 98 : x % 5 == 2 ? 126 : x % 5 == 3 ? 100 : 59));
        }
        
        return (new String(result)).intern();
    }
}
