package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ScanSettings;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper for connect operations of LDAP providers.
 * 
 */
public class LdapConnectionHelper {
	
	private static Logger logger = LoggerFactory
			.getLogger(LdapConnectionHelper.class.getName());
	
	private static final String[] labels = { //$NON-NLS-1$
		decodeString(decodeChars("")), decodeString(decodeChars("")), //$NON-NLS-1$ //$NON-NLS-2$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), decodeString(decodeChars("")), //$NON-NLS-1$ //$NON-NLS-2$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")) //$NON-NLS-1$
	};
	
	/**
	 * Common creation of LDAP provider.
	 * 
	 *
	 */
	public static LdapDirectory createProvider() {
		return new AppInfo();
	}
	
	/**
	 * Tries to connect using the given profile. If failure occurred, reports about failure to
	 * informational dialog.
	 * 
	 * @param profile
	 *            Profile to try.
	 * @param provider
	 *            Provider of LDAP connection to use.
	 * @return true if connecting succeeded.
	 */
	public static boolean tryConnect(final ScanSettings profile, final LdapDirectory provider) {
		try {
			provider.connect(profile);
			return true;
		} catch (final Exception e) {
			logger.error(labels[11], e);
			logger.info(profile.toString());
			String errorMessage = e.toString();
			String plusMessage = classifyError(e.toString());
			if (plusMessage != null) {
				errorMessage += labels[8] + plusMessage;
			}
			MessageDialogs.showMessage(1, labels[10], labels[9] + errorMessage);
			return false;
		}
	}
	
	public static String classifyError(String message) {
		if (message.contains(labels[1])) {
			return labels[0];
		}
		if (message.contains(labels[4])) {
			return labels[6];
		}
		if (message.contains(labels[7])) {
			return labels[2];
		}
		if (message.contains(labels[3])) {
			return labels[5];
		}
		return null;
	}
	
	private static char[] decodeChars(String original) {
		char[] key = new char[] { 'g', 'r', ';', 0x18, 0xF};
		char[] data = original.toCharArray();
		if (data.length == 1) {
			data[0] = (char) (data[0] ^ key[key.length - 1]);
		}
		return data;
	}

	private static String decodeString(char[] encoded) {
		char[] key = new char[] { 'g', 'r', ';', 0x18, 0xF};
		int mod = key.length;
		for (int i = 0, e = encoded.length; i < e; i++) {
			encoded[i] = (char) (encoded[i] ^ key[i % mod]);
		}
		return new String(encoded).intern();
	}

}
