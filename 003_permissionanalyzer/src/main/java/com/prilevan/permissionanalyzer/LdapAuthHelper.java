/*
 * Chooses the directory service implementation and wraps a connection attempt. A failure is not
 * thrown to the caller. It is logged together with the settings, given a friendlier explanation
 * when the exception text matches a known pattern, and shown to the user in an error dialog.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ScanSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.eclipse.jface.dialogs.MessageDialog;

/**
 * Creates directory service providers and reports connection failures.
 *
 */
public class LdapAuthHelper {
	private static Logger LOG = LoggerFactory.getLogger(LdapAuthHelper.class.getName());

	/*
	 * Returns the DirectoryService implementation to use.
	 */
	public static DirectoryService createProvider() {
		// Each call returns a fresh instance.
		return new LdapServiceImpl(); 
	}

	/**
	 * Returns true once connect completes. Any Exception is caught, so the caller only sees false,
	 * after the dialog has been shown.
	 */
	public static boolean tryConnect(ScanSettings entry, DirectoryService authProvider) {
		try {
			authProvider.connect(entry);
			return true;
		} catch (Exception e) {
			LOG.error(messages[10], e);
			LOG.info(entry.toString());
			String message = e.toString();
			String userFriendlyMessage = classifyError(e.toString());
			if (userFriendlyMessage != null) {
				// The friendly explanation is appended after the messages[11] text, so the raw
				// exception text always comes first.
				message = new StringBuilder(String.valueOf(message)).append(messages[11]).append(userFriendlyMessage).toString();
			}
			MessageDialogs.showMessage(MessageDialog.ERROR, messages[9],  new StringBuilder(messages[8]).append(message).toString());
			return false;
		}
	}

	/**
	 * Takes an exception string and maps it to a user-friendlier error
	 * 
	 * @param s exception text
	 * @return the friendlier message, or null if none matches
	 */
	public static String classifyError(String s){
		// The checks run in a fixed order and the first pattern found wins, so text matching
		// several patterns gets the earliest one's message. A null s throws NullPointerException.
		if(s.contains(messages[6])){
			return messages[1];
		}
		if(s.contains(messages[7])){
			return messages[4];
		}
		if(s.contains(messages[0])){
			return messages[5];
		}
		if(s.contains(messages[2])){
			return messages[3];
		}
		return null;
	}
	
	/**
	 * Built once during class initialization. The methods above index it directly, so positions 0
	 * to 11 must keep their meaning.
	 */
	private static final String[] messages = {
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars(""))
    };
    private static char[] toXorChars(java.lang.String base) {
    	char[] chars = base.toCharArray();
    	if (chars.length == 1) chars[0] ^= 56; //single-character strings get an extra xor
    	return chars;
    }
    private static java.lang.String decodeString(char[] chars) {
    	int length = chars.length, i = 0;
    	while (length > i) {
    		char c = chars[i];
    		// Each char is XORed with a key picked by its position modulo 5, and the keys repeat
    		// every five chars. For example, index 7 gives 7 % 5 = 2, so key 100.
    		switch (i % 5) {
    		case 0:
    			c = (char) (c ^ 38);
    			break;
    		case 1:
    			c = (char) (c ^ 35);
    			break;
    		case 2:
    			c = (char) (c ^ 100);
    			break;
    		case 3:
    			c = (char) (c ^ 65);
    			break;
    		default:
    			c = (char) (c ^ 56);
    			break;
    		}
    		chars[i++] = c;
    	}
    	return new java.lang.String(chars).intern();
    }
    }
