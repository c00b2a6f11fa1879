package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Recomputes the delay field from the retry field on focus lost and restores the previous value when the input is not
 * an integer.
 */
class IntegerFieldFocusListener extends FocusAdapter {
    private static final String[] labels = new String[]{decode(unmask("")), decode(unmask(""))};

    final SettingsDialog dialog;

    IntegerFieldFocusListener(SettingsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void focusLost(FocusEvent e) {
        try {
            dialog.retryLimit = Integer.parseInt(dialog.retryText.getText());
            dialog.retryDelay = (int) (dialog.retryLimit / dialog.ratio);
            dialog.delayText.setText(Integer.toString(dialog.retryDelay));
        } catch (NumberFormatException ex) {
            MessageDialog.openWarning(null, labels[0], labels[1]);
            dialog.retryText.setText(Integer.toString(dialog.retryLimit));
        }
    }

    // Single-character constants get their character masked first.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x32;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 88;
                    break;
                default:
                    key = 50;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
