/*
 * Reacts to a selection in the dialog's version combo by overwriting its text with a label from a
 * static table. Index 0 maps to label 1, index 1 to label 0, and index 2 to label 2. Any other
 * index, including -1 when nothing is selected, leaves the text unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboSelectionListener extends SelectionAdapter {

    final SettingsDialog dialog;

    /**
     * Constructor
     * @param dlg the settings dialog instance
     */    
    ComboSelectionListener(SettingsDialog dlg) {
        dialog = dlg;
    }
    
    /**
     * {@inheritDoc}
     */
    public void widgetSelected(SelectionEvent e) {
        // Indices 0 and 1 take each other's labels, so the order of the label table differs from
        // the combo's item order.
        switch (dialog.versionCombo.getSelectionIndex()) {
        case 0:
            dialog.versionCombo.setText(labels[1]);
            break;
        case 1:
            dialog.versionCombo.setText(labels[0]);
            break;
        case 2:
            dialog.versionCombo.setText(labels[2]);
            break;
        }
    }
    
    private static final String[] labels = {
        /*00*/ unmaskString(toCharsMasked("")),
        /*01*/ unmaskString(toCharsMasked("")),
        /*02*/ unmaskString(toCharsMasked(""))        
    };

    /**
     * Returns the argument's chars, changing only a one-char argument by an XOR with 31.
     */
    private static char[] toCharsMasked(String arg) {
        char[] x = arg.toCharArray();
        if (x.length == 1) {
            x[0] = (char) (x[0] ^ 31);
        }
        return x;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, then interns the resulting
     * string.
     */
    private static String unmaskString(char[] x) {
        int i = 0;
        for (int len = x.length; i < len; i++) {
            int xor = 31;
            switch (i%5) {
            case 0: xor = 103; break;
            case 1: xor = 44; break;
            case 2: xor = 56; break;
            case 3: xor = 57; break;
            case 4: xor = 31; break;
            }
            x[i] = (char) (x[i] ^ xor);
        }
        return (new String(x)).intern();
    }    
}
