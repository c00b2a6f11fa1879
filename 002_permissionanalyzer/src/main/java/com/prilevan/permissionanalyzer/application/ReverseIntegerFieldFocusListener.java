package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

/**
 * Recomputes the retry field from the delay field on focus lost and restores the previous value when the input is not
 * an integer.
 */
class ReverseIntegerFieldFocusListener extends FocusAdapter {
    private static final String[] labels = new String[]{decode(unmask("")), decode(unmask(""))};

    final SettingsDialog dialog;

    ReverseIntegerFieldFocusListener(SettingsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void focusLost(FocusEvent e) {
        try {
            dialog.retryDelay = Integer.parseInt(dialog.delayText.getText());
            dialog.retryLimit = (int) (dialog.retryDelay * dialog.ratio);
            dialog.retryText.setText(Integer.toString(dialog.retryLimit));
        } catch (NumberFormatException ex) {
            MessageDialog.openWarning(null, labels[1], labels[0]);
            dialog.delayText.setText(Integer.toString(dialog.retryDelay));
        }
    }

    // Single-character constants get their character masked first.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x65;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 73;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 123;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
