package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanProfile;
import com.prilevan.permissionanalyzer.application.UserDialogs;

import org.eclipse.swt.SWT;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionTester {

	private static Logger log = LoggerFactory.getLogger(ConnectionTester.class.getName());

	private static final String[] messages = {
		/* 0 */decodeKeyed(stringToKeyChars("")),
		/* 1 */decodeKeyed(stringToKeyChars("")),
		/* 2 */decodeKeyed(stringToKeyChars("")),
		/* 3 */decodeKeyed(stringToKeyChars("")),
		/* 4 */decodeKeyed(stringToKeyChars("")),
		/* 5 */decodeKeyed(stringToKeyChars("")),
		/* 6 */decodeKeyed(stringToKeyChars("")),
		/* 7 */decodeKeyed(stringToKeyChars("")),
		/* 8 */decodeKeyed(stringToKeyChars("")),
		/* 9 */decodeKeyed(stringToKeyChars("")),
		/* 10 */decodeKeyed(stringToKeyChars("")),
		/* 11 */decodeKeyed(stringToKeyChars("")),

	};

	public static LdapClient createClient() {
		return new AppInfo();
	}

	public static boolean tryConnect(ScanProfile profile, LdapClient client) {
		boolean connected = false;
		try {
			client.connect(profile);
			connected = true;
		} catch (Exception e) {
			log.error(messages[0], e);
			log.info(profile.toString());
			String msg = e.toString();
			String details = classifyError(e.toString());
			if (details != null) {
				msg += messages[2] + details;
			}
			UserDialogs.showMessage(SWT.ICON_ERROR, messages[3], messages[1] + msg);
		}
		return connected;
	}

	public static String classifyError(String e) {
		if (e.contains(messages[10]))
			return messages[4];
		else if (e.contains(messages[7]))
			return messages[5];
		else if (e.contains(messages[8]))
			return messages[6];
		else if (e.contains(messages[9]))
			return messages[11];
		return null;
	}

	private static char[] stringToKeyChars(String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1)
			charArray[0] = (char) (charArray[0] ^ '\u001d');
		return charArray;
	}

	private static String decodeKeyed(char[] encodedChars) {
		for (int index3 = 0, len = encodedChars.length; index3 < len; index3++) {
			encodedChars[index3] = (char) (encodedChars[index3] ^ switch (index3 % 5) {
			case 1 -> '\u000f';
			case 2 -> 'A';
			case 3 -> 't';
			case 0 -> '2';
			default -> '\u001d';
			});
		}
		return new String(encodedChars).intern();
	}

}
