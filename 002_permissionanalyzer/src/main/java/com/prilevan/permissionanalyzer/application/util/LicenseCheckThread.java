/*
 * Runs a background check of the license held by LicenseManager, doing nothing when none is held.
 * It first asks one endpoint about the license with a 5-second timeout. A result of 0 removes the
 * stored license and marks it invalidated. Usage info is then sent to the other endpoint in either
 * case.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.license4j.LicenseValidator;

import java.io.IOException;

class LicenseCheckThread extends Thread {
	
	private static final String[] endpoints = { 
	xorDecode(toXorChars("")),
	xorDecode(toXorChars(""))
	};
	
	@Override
	public void run() {
		
		// Perform quick online license check
		if (LicenseManager.hasLicense()) {
			// Only a return value of exactly 0 counts as needing activation; every other value
			// keeps the license.
			boolean activationNeeded = LicenseValidator.checkOnlineAvailability(endpoints[1],
					LicenseManager.getLicense(),
					5000 /*millis*/) == 0;
			if (activationNeeded) {
				try {
					LicenseManager.removeLicense();
				} catch (IOException ignored) {}
				// Set even when removal threw an IOException, so the license is marked invalidated
				// whether or not the stored copy was deleted.
				LicenseManager.setLicenseInvalidated(true);
			}
			
			// Update license use info
            LicenseValidator.updateLicenseUseInfo(
            		endpoints[0],
                    LicenseManager.getLicense(),
                    5000 /*millis*/
            );
		}
	}

	private static char[] toXorChars(String input)
	{
		char[] inputCharArray = input.toCharArray();
        
        // Strings shorter than two characters get an extra XOR on their first character.
    	if (inputCharArray.length == 1) {
    		// Same scheme as the other string helpers, with its own extra value and key.
    		inputCharArray[0] = (char) (inputCharArray[0] ^ 86);
    	}
    	
        return inputCharArray;
    }

    private static String xorDecode(char[] input) {
        for (int i = 0; i < input.length; i++) {
            input[i] = (char) (input[i] ^ "{%5@V"
            		.charAt(i % 5));
        }
        return new String(input).intern();
    }
}
