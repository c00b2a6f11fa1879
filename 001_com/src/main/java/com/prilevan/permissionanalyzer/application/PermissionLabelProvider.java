/*
 * Supplies the cells for the permission table in NetworkShareDialog from PermissionEntry objects.
 * Column 0 shows the path with a network share icon, column 1 the size, and columns 2 to 5 show
 * one of two constant strings for the enabled, shared, recursive and hidden flags. Entries marked
 * invalid are drawn in grey; valid ones keep the default color.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class PermissionLabelProvider extends ColoredLabelProvider {

	PermissionLabelProvider(NetworkShareDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		PermissionEntry entry = (PermissionEntry) element;
		// Each flag column picks one of a pair of columnTexts entries. For example, an enabled
		// entry gets columnTexts[3] in column 2 and a disabled one columnTexts[7]. Columns past 5
		// are blank.
		switch (columnIndex) {
			case 0:
				return entry.getPath();
			case 1:
				return String.valueOf(entry.getSize());
			case 2:
				return (entry.getEnabled() ? columnTexts[3] : columnTexts[7]);
			case 3:
				return (entry.getShared() ? columnTexts[4] : columnTexts[1]);
			case 4:
				return (entry.getRecursive() ? columnTexts[5] : columnTexts[6]);
			case 5:
				return (entry.getHidden() ? columnTexts[0] : columnTexts[2]);
			default:
				return "";
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// Every row shows the same icon, and only in the first column.
		if (columnIndex == 0) {
			return ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16);
		}
		return null;
	}

	@Override
	public Color getForeground(Object element) {
		PermissionEntry entry = (PermissionEntry) element;
		// Returning null keeps the viewer's normal foreground; only rows whose valid flag is false
		// switch to grey.
		if (entry.getValid()) {
			return null;
		}
		return ColorManager.getInstance().getColor(ColorKey.GREY);
	}

	final NetworkShareDialog dialog;
	/**
	 * A five-value key used by decodeString, cycling by character position: the character at index
	 * 5 reuses the key at index 0.
	 */
	private static final int[] decodeArray = {76, 60, 103, 95, 1};
	private static final String[] columnTexts = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
			decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };
	/**
	 * Single-character inputs are first masked with 0x01; other lengths are returned as a fresh,
	 * unchanged array.
	 */
	private static char[] toXorChars(String s) { char[] chars = s.toCharArray(); if (chars.length == 1) { chars[0] ^= 0x01; } return chars; }
	// XOR-decodes an obfuscated string with a repeating five-value key
	private static String decodeString(char[] encoded) { for (int i = 0, length = encoded.length; i < length; i++) { encoded[i] = (char) (encoded[i] ^ decodeArray[i % 5]); } return (new String(encoded)).intern(); }
}
