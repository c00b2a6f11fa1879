/*
 * When an item is picked in the settings dialog's port combo, replaces the combo's text with one
 * of four fixed labels chosen by the selected index. The labels are built once at class load by
 * the two static helpers at the bottom, so those helpers must stay static to be callable from the
 * field initializer.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ComboTextSelectionListener extends SelectionAdapter {
    /**
     * Label positions 0 to 3 line up with combo item indexes 0 to 3 in the switch below.
     */
    private static final String[] labels = {decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars("")), decodeXor(toXorChars(""))};
    final SettingsDialog settingsDialog;

    ComboTextSelectionListener(SettingsDialog dialog) {
        this.settingsDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        int index = this.settingsDialog.portCombo.getSelectionIndex();
        boolean interactive = ImageMessageDialog.interactive;
        // With ImageMessageDialog.interactive false, each case sets only its own label and
        // returns. With it true, control falls through the later cases, so any index from 0 to 3
        // ends with labels[3]. Index -1 (nothing selected) or above 3 changes nothing.
        switch (index) {
            case 0:
                this.settingsDialog.portCombo.setText(labels[0]);
                if (!interactive) {
                    return;
                }
            case 1:
                this.settingsDialog.portCombo.setText(labels[1]);
                if (!interactive) {
                    return;
                }
            case 2:
                this.settingsDialog.portCombo.setText(labels[2]);
                if (!interactive) {
                    return;
                }
            case 3:
                this.settingsDialog.portCombo.setText(labels[3]);
                return;
            default:
                return;
        }
    }

    // Strings are stored XOR-masked; these two helpers unmask them.
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        // Only a one-character input gets this extra XOR with 102; empty or longer input is
        // returned unchanged.
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 102);
        }
        return chars;
    }

    private static String decodeXor(char[] chars) {
        int length = chars.length;
        // The key depends on position mod 5. For example, position 7 gives 7 % 5 = 2, so the key
        // is 61, and positions 4, 9, 14 and so on fall through to 102.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int i2 = i % 5;
            int key = 102;
            if (i2 == 0) {
                key = 49;
            } else if (i2 == 1) {
                key = 46;
            } else if (i2 == 2) {
                key = 61;
            } else if (i2 == 3) {
                key = 47;
            }
            chars[i] = (char) (c ^ key);
        }
        return new String(chars).intern();
    }
}
