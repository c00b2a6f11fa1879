/*
 * Runs a license check on its own thread once started. For a license that LicenseManager reports
 * valid, it queries the first endpoint for online availability. On a result of 0 it deletes the
 * stored license file and resets the license. In either case it then reports usage to the second
 * endpoint.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.license4j.LicenseValidator;

import java.io.IOException;

class LicenseCheckThread extends Thread {
    
    private static final String[] endpoints = {
            decodeText(toTextChars("")),
    	    decodeText(toTextChars(""))
    };
	
	
	@Override
	public void run() {
		
		if (LicenseManager.isLicenseValid()) {
			int exitCode = LicenseValidator.checkOnlineAvailability(endpoints[0], LicenseManager.loadLicense(), 5000);
			
			// A failed deletion is swallowed, so resetLicense still runs.
			if (exitCode == 0) {
				try {
					LicenseManager.deleteLicenseFile();
				} catch (IOException e) {  }
				LicenseManager.resetLicense(true);
			}
			
			// This runs after both outcomes of the check and reloads the license, so after a reset
			// it sends whatever loadLicense returns at that point.
			LicenseValidator.updateLicenseUseInfo(endpoints[1], LicenseManager.loadLicense(), 5000);
		}		
	}

	private static char[] toTextChars(String text) {
		char[] chars = text.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x55;
		}
		return chars;
	}

	// Strings are stored XOR-masked and unmasked with a repeating five-value key
	private static String decodeText(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 103;
					break;
				case 1:
					key = 46;
					break;
				case 2:
					key = 125;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 85;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
