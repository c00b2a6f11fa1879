/*
 * Supplies the text and icon for each column of a table of ScanSettings rows, and keeps the dialog
 * passed at construction as a field. Columns 0 to 4 read the label, description, limit, folder and
 * a pattern flag straight from the row. Columns 5 and 6 turn the row's mode and scope enums into
 * small codes through two lazily built ordinal maps, then pick a display string by code from a
 * static table built once at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class ConnectionLabelProvider extends BaseLabelProvider {
	final SettingsDialog settingsDialog;
	ConnectionLabelProvider(SettingsDialog dlg) {
		this.settingsDialog = dlg;
	}

	/**
	 * Casts the element to ScanSettings, so the viewer must feed only rows of that type. A column
	 * index outside 0 to 6 returns the value the method starts with.
	 */
	public String getColumnText(Object element, int columnIndex) {
		String value = "";
		ScanSettings r = (ScanSettings) element;
		switch (columnIndex) {
		case 0:
			value = r.getLabel();
			break;
		case 1:
			value = r.getDescription();
			break;
		case 2:
			value = String.valueOf(r.getLimit());
			break;
		case 3:
			value = r.getFolder();
			break;
		case 4:
			// The marker appears only when a pattern is set and strict matching is off; a strict
			// row or an empty pattern gets an empty cell.
			value = r.getPattern().length() > 0 && !r.isStrict()
					? ConnectionLabelProvider.strings[3]
					: "";
			break;
		case 5:
			// Looks up the code for the row's mode by its ordinal. For example, SSL maps to 2, so
			// the cell shows strings[2].
			switch (getSecurityTypeMap()[r.getMode().ordinal()]) {
			case 1:
				return ConnectionLabelProvider.strings[6];
			case 2:
				return ConnectionLabelProvider.strings[2];
			case 3:
				return ConnectionLabelProvider.strings[5];
			}
			// an unmapped security type falls through to the authentication text
		case 6:
			// Looks up the code by the scope's ordinal in the AuthMethod map: SIMPLE is 1,
			// DIGESTMD5 is 2, CRAMMD5 is 3 and GSSAPI is 4. Any other code leaves value unchanged.
			switch (getAuthMethodMap()[r.getScope().ordinal()]) {
			case 1:
				value = ConnectionLabelProvider.strings[0];
				break;
			case 2:
				value = ConnectionLabelProvider.strings[1];
				break;
			case 3:
				value = ConnectionLabelProvider.strings[7];
				break;
			case 4:
				value = ConnectionLabelProvider.strings[4];
			}
		}
		return value;
	}

	/**
	 * Only the first column carries an icon, the connection image from the shared cache; every
	 * other column gets null.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
		} else {
			return null;
		}
	}

	/**
	 * Cache for getSecurityTypeMap, null until the first call fills it.
	 */
	static private int[] securityTypeOrdinals;

	/**
	 * Builds an array indexed by ScanMode ordinal that holds 1, 2 or 3 for PLAIN, SSL and STARTTLS
	 * and 0 elsewhere, then stores it for later calls. Each assignment has its own try, so a
	 * constant missing at run time (NoSuchFieldError) leaves only its own slot at 0.
	 */
	static int[] getSecurityTypeMap() {
		int[] map = securityTypeOrdinals;
		if (map != null) {
			return map;
		}
		map = new int[ScanMode.values().length];
		try {
			map[ScanMode.PLAIN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[ScanMode.SSL.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[ScanMode.STARTTLS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		return securityTypeOrdinals = map;
	}

	static private int[] authMethodOrdinals;

	/**
	 * Same pattern as getSecurityTypeMap, applied to AuthMethod ordinals: SIMPLE 1, DIGESTMD5 2,
	 * CRAMMD5 3, GSSAPI 4, any other ordinal 0.
	 */
	static int[] getAuthMethodMap() {
		int[] map = authMethodOrdinals;
		if (map != null) {
			return map;
		}
		map = new int[AuthMethod.values().length];
		try {
			map[AuthMethod.CRAMMD5.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[AuthMethod.DIGESTMD5.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[AuthMethod.GSSAPI.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[AuthMethod.SIMPLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		return authMethodOrdinals = map;
	}

	// Decodes the obfuscated string constants.
	private static char[] toXorChars(String s) {
		// A one-character input gets an extra XOR with 0x7b before decodeXor runs; any other
		// length passes through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7b;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by its position modulo 5 (85, 5, 123, 2, 123), so
	 * position 7 uses 123. The result is interned.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 85;
				break;
			case 1:
				key = 5;
				break;
			case 2:
				key = 123;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 123;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Display strings indexed by getColumnText; built once when the class loads.
	 */
	private static final String[] strings = { decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")) };
}
