/*
 * Replaces the text of the settings dialog's port combo with a preset value from a four-entry
 * string table, chosen by which combo entry the user picked. This lets a selection fill in a
 * matching value that the user can still edit.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class FilterSelectionListener extends SelectionAdapter {

	/**
	 * Decoded once at class initialization. The switch below reads the entries by index, not in
	 * declaration order.
	 */
	private static final String[] strPassword = new String[] {decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))};
	final SettingsDialog owner;
	
	FilterSelectionListener(SettingsDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Index 0 maps to table entry 2, 1 to 1, 2 to 0, and 3 to 3. Any other index, including -1
		// when nothing is selected, has no case, so the combo text stays as it was.
		switch (owner.portCombo.getSelectionIndex()) {
			
		case 0:
			owner.portCombo.setText(strPassword[2]);
			break;
			
		case 1:
			owner.portCombo.setText(strPassword[1]);
			break;
		case 2:
			owner.portCombo.setText(strPassword[0]);
			break;
			
		case 3:
			owner.portCombo.setText(strPassword[3]);
			break;
		}
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x40;
		}
		return chars;
	}

	/**
	 * Each char is XORed with a key that depends on its position mod 5. The input array is
	 * overwritten, and the resulting String is interned.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 124;
				break;
			case 1:
				key = 113;
				break;
			case 2:
				key = 22;
				break;
			case 3:
				key = 74;
				break;
			default:
				key = 64;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
