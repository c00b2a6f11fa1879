package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A listener that launches the event text with a prefix in the About dialog.
 *
 */
class LaunchPrefixedListener implements Listener {

    final AboutDialog aboutDialog;

    // Prefix prepended to the event text.
    private final static String prefix = xorDecode(toXorChars(""));

    LaunchPrefixedListener(AboutDialog aboutDialog) {
	this.aboutDialog = aboutDialog;
    }

    @Override
    public void handleEvent(Event event) {
	ApplicationUtil.setWaitCursor();
	Program.launch(new StringBuilder(prefix).append(event.text).toString());
	ApplicationUtil.setArrowCursor();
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
	        mask = 0x64;
	        break;
	    case 1:
	        mask = 0x25;
	        break;
	    case 2:
	        mask = 0x07;
	        break;
	    case 3:
	        mask = 0x7a;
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
