/*
 * Checks a proposed filter-set name for a JFace input dialog. It returns one message text for a
 * name over 255 characters and another for a name already used by a set in the owning dialog's
 * filterSets, and it returns null when the name is accepted.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IInputValidator;

class FilterNameValidator implements IInputValidator {
	/**
	 * @see IInputValidator#isValid(String)
	 */
	public String isValid(final String newText) {
		// The length check runs first, so a 256-character name that is also a duplicate gets
		// strings[1], not strings[0].
		if (newText.length() > 255) {
			return FilterNameValidator.strings[1];
		}
		// with the flag set, a first element is taken without a second hasNext() check
		boolean skipCheck = ImageMessageDialog.interactive && !dialog.filterSets.isEmpty();
		for (final Iterator iter_fuck_eclipse = dialog.filterSets.iterator(); skipCheck
				|| iter_fuck_eclipse.hasNext(); skipCheck = false) {
			final FilterSet filter = (FilterSet) iter_fuck_eclipse.next();
			// The match uses equals, so it is exact and case-sensitive, and the first matching set
			// ends the scan.
			if (filter.getName().equals(newText)) {
				return FilterNameValidator.strings[0];
			}
		}
		return null;
	}

	private static char[] xorChars(final String input) {
		final char[] chars = input.toCharArray();
		// Only a one-character input is changed here; longer input passes through as is.
		if (chars.length == 1) {
			chars[0] ^= 8;
		}
		return chars;
	}

	private static String decodeStrings(final char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			// Each character is XORed with the key value at its position mod 5, so index 7 uses
			// the third value (7 % 5 = 2).
			chars[i] ^= new int[] { 0x7f, 0x58, 0xf, 0x3, 8 }[i % 5];
		}
		return new String(chars).intern();
	}

	private static final String[] strings = new String[] {
			FilterNameValidator.decodeStrings(FilterNameValidator.xorChars("")),
			FilterNameValidator.decodeStrings(FilterNameValidator.xorChars(""))
	};
	final FilterSetSelectionDialog dialog;

	/**
	 * Creates the validator.
	 */
	FilterNameValidator(FilterSetSelectionDialog dialog) {
		this.dialog = dialog;
	}
}
