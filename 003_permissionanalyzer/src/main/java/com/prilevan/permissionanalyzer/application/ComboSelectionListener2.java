/*
 * Replaces the port combo's text with one of three fixed labels, chosen by the selected entry. An
 * index outside 0 to 2, such as -1 when the text was typed, leaves the text unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Sets the text of the port combo according to its selected entry
 * 
 */
class ComboSelectionListener2 extends SelectionAdapter {
    final SettingsDialog dialog;
    private static final String[] comboLabels;
    
    static {
        comboLabels = new String[] { xorDecode(xorToChars("")), xorDecode(xorToChars("")), xorDecode(xorToChars(""))};
    }


    ComboSelectionListener2(final SettingsDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
    	switch (dialog.smtpPortCombo.getSelectionIndex()) {
        case 0: {
            dialog.smtpPortCombo.setText(comboLabels[0]);
            return;
        }
        // Entries map crosswise: index 1 takes comboLabels[2] and index 2 takes comboLabels[1].
        case 1: {
            dialog.smtpPortCombo.setText(comboLabels[2]);
            return;
        }
        case 2: {
            dialog.smtpPortCombo.setText(comboLabels[1]);
            return;
        }
        default: {
            return;
        }
    	}
    }
    
    /**
     * Only a one-character string is changed, by XOR with 7.
     */
    private static char[] xorToChars(String s) {
		char[] cs = s.toCharArray();
		
		if (cs.length == 1) {
			cs[0] = (char) (cs[0] ^ 7);
		}
		return cs;
	}

	/**
	 * XORs each char with a key cycling through five values by position, then interns the string.
	 */
	private static String xorDecode(char [] cs) {
		for (int i = 0, j = cs.length; i < j; i++)
			cs[i] = (char) (cs[i] 
					^ (i % 5 == 0 ? 0x5A 
							: i % 5 == 1 ? 0x52
							: i % 5 == 2 ? 0x60
							: i % 5 == 3 ? 0x20
							: 7));
		return new String(cs).intern();
	}
}
