/*
 * Supplies the icon and text for Member rows in a member selection dialog, adding an owner column
 * after the display and account names. Column 0 shows a group or user icon from the image cache.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.graphics.Image;

class OwnerLabelProvider extends BaseLabelProvider {

	OwnerLabelProvider(MemberSelectionDialog dialog) {
		this.dialog = dialog;
	}

	final MemberSelectionDialog dialog;

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			if (((Member) element).isGroup
					()) {
				return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
			}
		} else {
			return null;
		}
	}

	/**
	 * Fallback text for rows with no owner, built once at class load.
	 */
	private static final String emptyText = decodeXor(toXorChars(""));
	/**
	 * Column 2 calls getOwner twice and returns the owner's name, or emptyText when the owner is
	 * null. Indexes past 2 give null.
	 */
	public String getColumnText(Object element, int columnIndex) {
		Member member = (Member) element;
		switch (columnIndex) {
		case 0:
			return member.getDisplayName(true);
		case 1:
			return member.getAccountName(false, true);
		case 2:
			return member.getOwner() != null
					? member.getOwner().getName()
					: emptyText;
		default:
			return null;
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] toXorChars(String s) {
		// A one-character input gets an extra XOR with 0x15; other input passes through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x15;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 (112, 100, 42, 61, 21),
	 * then interns the result.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 100;
				break;
			case 2:
				key = 42;
				break;
			case 3:
				key = 61;
				break;
			default:
				key = 21;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
