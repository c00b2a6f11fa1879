/*
 * Gives assistive technology a name, keyboard shortcut and help text for a DialogBase control, all
 * taken from the dialog's label and tooltip. The name is the label text with the mnemonic marker
 * stripped. The shortcut is a fixed prefix followed by the label's mnemonic character. Any answer
 * is null when its source is missing.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Label;

class LabelAccessibilityAdapter extends AccessibleAdapter {
    /**
     * Built once at class load and placed before the mnemonic character in every shortcut string.
     */
    private static final String shortcutPrefix = decode(toChars(""));
    final DialogBase dialog;

    LabelAccessibilityAdapter(DialogBase dialog) {
        this.dialog = dialog;
    }

    public void getName(AccessibleEvent e) {
        String name = null;
        Label label = dialog.getLabel();
        if (label != null) {
                // Stripping keeps the mnemonic marker out of the spoken name.
                name = dialog.stripMnemonic(label.getText());
        }
        e.result = name;
    }

    public void getKeyboardShortcut(AccessibleEvent e) {
        String shortcutString = null;
        Label label = dialog.getLabel();
        if (label != null) {
            String text = label.getText();
            if (text != null) {
                char shortcut = dialog.getMnemonic(text);
                // getMnemonic returns '\0' when the text has no mnemonic, and the shortcut then
                // stays null. For a mnemonic 'S', the result is the prefix followed by S.
                if (shortcut != '\0') {
                    shortcutString = new StringBuilder(shortcutPrefix).append(shortcut).toString();
                        }
                    }
                }
        e.result = shortcutString;
    }

    public void getHelp(AccessibleEvent e) {
        e.result = dialog.getToolTipText();
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        // A one-character string gets a single XOR on its only character; strings of other lengths
        // pass through.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * XORs each position with one of five repeating keys and interns the finished string.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 18;
                    break;
                case 3:
                    key = 74;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
