/*
 * Supplies the text and foreground colour for one column of the ACL viewer, and keeps the owning
 * AclPart it was built with. An AclItem that is not shared shows the first fixed label. A shared
 * AclItem shows its note when that is non-null and non-empty, otherwise the second label, and is
 * drawn grey. Any other element gets null text and the inherited colour.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class AclPart$4 extends ColumnLabelProvider {
	/**
	 * Both labels are built once when the class loads, each passed through the two private helpers
	 * below.
	 */
	private final static String[] labels = new String[] { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	final AclPart owner;

	AclPart$4(AclPart part) {
		owner = part;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof AclItem) {
			AclItem aclItem = (AclItem) element;
			return !aclItem.isShared() ? labels[0] : aclItem.getNote() != null && aclItem.getNote().length() > 0 ? aclItem.getNote() : labels[1];
		}

		return null;
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof AclItem) {
			AclItem aclItem = (AclItem) element;
			if (aclItem.isShared()) {
				return ColorManager.getInstance().getColor(ColorKey.GREY);
			}
		}
		return super.getForeground(element);
	}

	private static char[] toXorChars(String input) {
		char[] xorChars = input.toCharArray();
		// Only a one-character input gets this extra XOR with 28; empty or longer inputs pass
		// through unchanged.
		if (xorChars.length == 1) {
			xorChars[0] ^= 28;
		}
		return xorChars;
	}

	// Decodes an encoded string constant with a repeating five-value XOR key.
	private static String xorDecode(char[] input) {
		char[] resultChars = input;
		// The array is changed in place and the key comes from the index mod 5, e.g. index 7 gives
		// k 2 and so XOR 120.
		for (int i = 0, len = resultChars.length; i < len; i++) {
			int k = i % 5;
			int xor = k == 0 ? 13 : k == 1 ? 16 : k == 2 ? 120 : k == 3 ? 20 : 28;
			resultChars[i] ^= xor;
		}
		String result = new String(resultChars);
		// Interning makes equal results share a single String instance.
		return result.intern();
	}
}
