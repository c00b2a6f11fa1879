/*
 * Reacts to a new choice in the part's filter-set combo. Any entry other than the placeholder is
 * loaded through the part's selectFilterSet. Picking the placeholder disables the delete button
 * and resets the remembered combo index to 0. The listener reads and writes the part's
 * package-visible fields directly.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$1 extends SelectionAdapter {
	final FilterFolderPart outer;
	private static final String placeholderText = xorToString(toXorChars(""));

	FilterFolderPart$1(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// The chosen entry is compared to the placeholder by text, so a saved set with that exact
		// name would take the placeholder branch.
		if (!this.outer.folderCombo.getItem(
				this.outer.folderCombo.getSelectionIndex()).equals(
				placeholderText)) {
			this.outer.selectFilterSet(this.outer.getSelectedFilterSet());
			return;
		}
		this.outer.deleteButton.setEnabled(false);
		this.outer.selectedIndex = 0;
	}

	/** Reverses the XOR encoding of a string constant (first step). */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3e;
		}
		return chars;
	}

	/** Reverses the XOR encoding of a string constant (second step). */
	private static String xorToString(char[] ca) {
		// Each char is XORed with one of five keys picked by its index mod 5, and the result is
		// interned.
		for (int i = 0, j = ca.length; i < j; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 113;
					break;
				case 1:
					key = 48;
					break;
				case 2:
					key = 71;
					break;
				case 3:
					key = 8;
					break;
				default:
					key = 62;
					break;
			}
			ca[i] ^= key;
		}
		return new String(ca).intern();
	}
}
