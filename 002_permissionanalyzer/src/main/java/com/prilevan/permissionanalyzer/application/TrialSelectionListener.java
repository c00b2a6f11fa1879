package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

/**
 * This class forces limits on entry selection if a trial is running.
 *
 */
class TrialSelectionListener implements ModifyListener {

    final EntryEditDialog entryEditDialog;

    // Message resource array.
    private static final String[] messages = {
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
	xorDecode(toXorChars("")),
    };

    TrialSelectionListener(EntryEditDialog entryEditDialog) {
	this.entryEditDialog = entryEditDialog;
    }

    @Override
    public void modifyText(ModifyEvent event) {
	if (LicenseManager.getEdition().equals(LicenseType.TRIAL)
		&& ((entryEditDialog.spinner.getSelection() == 0) || (entryEditDialog.spinner.getSelection() > LicenseLimits.getTrialLimit()))) {
	    UserDialogs.showMessage(1, messages[1], new StringBuilder(messages[2]).append(LicenseLimits.getTrialLimit()).append(messages[0])
		    .toString());
	    entryEditDialog.spinner.setSelection(LicenseLimits.getTrialLimit());
	}
    }

    /**
     * Converts a string to chars, flipping the first char of a
     * single-char string with a fixed XOR.
     * 
     * @param encSuppliedChars The encoded string.
     * @return The chars of the input parameter.
     */
    private static char[] toXorChars(String encSuppliedChars) {
	char[] chars = encSuppliedChars.toCharArray();
	if (chars.length == 1) {
	    chars[0] ^= (0x4E);
	}
	return chars;
    }

    /**
     * Decode an XOR string to a real string using a repeating 5-char mask.
     * 
     * @param xorStringChars The string to decode with XOR.
     * @return The XOR decoded string.
     */
    private static String xorDecode(char[] xorStringChars) {
	// Iterate over the characters and XOR each char.
	for (int i = 0; i < xorStringChars.length; i++) {
	    // Pick the mask by position.
	    int mask = 0;
	    switch (i % 5) {
	    case 0:
	        mask = 0x08;
	        break;
	    case 1:
	        mask = 0x1b;
	        break;
	    case 2:
	        mask = 0x74;
	        break;
	    case 3:
	        mask = 0x2b;
	        break;
	    default:
	        mask = 0x4E;
	        break;
	    }
	    // XOR the char with the mask.
	    xorStringChars[i] = (char) (xorStringChars[i] ^ mask);
	}
	// Create the string and intern it in case of dupes.
	return new String(xorStringChars).intern();
    }
}
