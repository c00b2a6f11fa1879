/*
 * Builds the directory service and tries a connection with it, turning any failure into a logged
 * error and an error dialog. tryConnect passes the settings to connect. On an exception it logs
 * it, matches the exception text against known fragments through classifyError to append an
 * explanation, and shows the combined text in a dialog. The message table is filled once, during
 * static initialisation, by decode and chars.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ScanSettings;

import org.eclipse.jface.dialogs.MessageDialog;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionHelper {

    private static Logger logger;

    /**
     * Indices are paired: classifyError searches for fragments 7, 11, 8 and 5 and returns
     * explanations 6, 4, 10 and 9, while tryConnect uses 0 to 3 for the dialog and log.
     */
    private static final String[] messages = { decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")),
	    decode(chars("")) };

    static {
	logger = LoggerFactory.getLogger(ConnectionHelper.class
		.getName());
    }

    /**
     * Returns a new LdapServiceImpl on each call, so callers never share an instance.
     */
    public static DirectoryService create() {

	return new LdapServiceImpl();
    }

    /**
     * Returns true only when connect finishes without throwing; every exception, runtime ones
     * included, is caught, reported and turned into false.
     */
    public static boolean tryConnect(ScanSettings connection,
	    DirectoryService service) {
	try {
	    service.connect(connection);

	    return true;
	} catch (Exception e) {
	    logger.error(messages[3], e);
	    logger.info(connection.toString());

	    String error = e.toString();

	    // A null result means no fragment matched, and the dialog then shows the raw exception
	    // text alone.
	    String messageText = classifyError(e.toString());

	    if (messageText != null) {
		error = error + messages[2] + messageText;
	    }

	    MessageDialogs.showMessage(
		    MessageDialog.ERROR,
		    messages[0],
		    messages[1]
			    + error);

	    return false;
	}
    }

    /**
     * The checks run in a fixed order and the first match wins, so text holding several fragments
     * gets the explanation of the earliest check. A null argument throws NullPointerException.
     */
    public static String classifyError(String msg) {
	if (msg.contains(messages[7])) {
	    return messages[6];
	} else if (msg.contains(messages[11])) {
	    return messages[4];
	} else if (msg.contains(messages[8])) {
	    return messages[10];
	} else if (msg.contains(messages[5])) {
	    return messages[9];
	}

	return null;
    }

    private static char[] chars(String msg) {
	char[] charArray;
	charArray = msg.toCharArray();
	if (charArray.length == 1) {
	    charArray[0] ^= 0x6f;
	}

	return charArray;
    }

    /**
     * Works in place: each character is XORed with one of five constants chosen by its index
     * modulo 5, so index 7 takes the third constant; the result is interned.
     */
    private static String decode(char[] charArray) {
	int len = charArray.length;
	for (int i = 0; i < len; i++) {
	    switch (i % 5) {
	    case 0:
		charArray[i] ^= 0x20;
		break;
	    case 1:
		charArray[i] ^= 0x1c;
		break;
	    case 2:
		charArray[i] ^= 0x7b;
		break;
	    case 3:
		charArray[i] ^= 0x3a;
		break;
	    default:
		charArray[i] ^= 0x6f;
	    }
	}

	return new String(charArray).intern();
    }
}
