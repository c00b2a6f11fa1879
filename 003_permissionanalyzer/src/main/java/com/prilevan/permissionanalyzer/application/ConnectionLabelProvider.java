/*
 * Supplies the icon and text for each column of a table whose rows are ScanSettings objects.
 * Column 0 gets a fixed connection icon, and the text columns come either from the settings'
 * getters or from a static string table built when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class ConnectionLabelProvider extends BaseLabelProvider {

	final SettingsDialog settingsDialog;

	ConnectionLabelProvider(SettingsDialog dialog) {
		settingsDialog = dialog;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0) {
			return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ScanSettings settings = (ScanSettings)element;
		switch(columnIndex) {
		case 0:
			return settings.getTitle();
		case 1:
			return settings.getSubtitle();
		case 2:
			return String.valueOf(settings.getSequence());
		case 3:
			return settings.getHint();
		case 4:
			// Column 4 shows labels[5] only when the summary is non-empty and the settings are not
			// visible; otherwise it is blank.
			if(settings.getSummary().length() > 0 && !settings.isVisible()) {
				return labels[5];
			}
			return "";
		case 5:
			// A policy with no matching case does not return here, so column 5 can end up showing
			// a phase label from the switch below.
			switch(settings.getPolicy()) {
			case PLAIN:
				return labels[1];
			case SSL:
				return labels[7];
			case STARTTLS:
				return labels[0];
			}
			// falls through
		case 6:
			// An unmatched phase reaches the default case and yields an empty string.
			switch(settings.getPhase()) {
			case CRAMMD5:
				return labels[2];
			case DIGESTMD5:
				return labels[3];
			case SIMPLE:
				return labels[4];
			case GSSAPI:
				return labels[6];
			}
			// falls through
		default:
			return "";
		}
	}

	/**
	 * Built once at class load from toKeyChars and then decodeString. The column methods refer to
	 * entries by index, so reordering entries changes which text each column shows.
	 */
	private static final String[] labels = {
		decodeString(toKeyChars("")),		//0
		decodeString(toKeyChars("")),		//1
		decodeString(toKeyChars("")),		//2
		decodeString(toKeyChars("")),		//3
		decodeString(toKeyChars("")),		//4
		decodeString(toKeyChars("")),		//5
		decodeString(toKeyChars("")),		//6
		decodeString(toKeyChars(""))		//7
	};

	/**
	 * Returns a new array copied from the literal; only a one-character literal has its single
	 * char XORed with 17 before decoding.
	 */
	private static char[] toKeyChars(String s) {
		char[] data = s.toCharArray();
		if(data.length == 1) {
			data[0] ^= 17;
		}
		return data;
	}

	/**
	 * XORs each char in place with a key picked by its index modulo 5: 48, 2, 76, 38 and 17 for
	 * remainders 0 to 4. For example, index 7 has remainder 2 and is XORed with 76. The result is
	 * then interned.
	 */
	private static String decodeString(char[] data) {
		for(int i = 0, l = data.length; i < l; i++) {
			data[i] ^= (i%5) == 0 ? 48 : (i%5) == 1 ? 2 : (i%5) == 2 ? 76 : (i%5) == 3 ? 38 : 17;
		}
		return new String(data).intern();
	}
}
