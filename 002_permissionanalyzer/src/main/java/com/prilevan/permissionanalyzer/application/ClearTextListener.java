/*
 * Clears the version entry of the settings dialog when its button is selected. The version label
 * is set to a fixed reset text built at class load, the label and its parent are re-laid-out, and
 * the stored version code is emptied.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ClearTextListener extends SelectionAdapter {
    final SettingsDialog settingsDialog;
    private static final String resetText = decode(toChars(""));

    ClearTextListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    public void widgetSelected(SelectionEvent selectionevent) {
        settingsDialog.versionLabel.setText(resetText);
        // Packing the label and then its parent resizes both to the new text. Packing only the
        // label could leave the parent laid out for the old text.
        settingsDialog.versionLabel.pack(true);
        settingsDialog.versionLabel.getParent().pack(true);
        // Emptying versionCode keeps the stored value in step with the cleared label.
        settingsDialog.versionCode = "";
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        // Only a one-character string is changed here, with a single XOR; other lengths pass
        // through unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7b;
        }
        return chars;
    }

    /**
     * XORs each character with a five-position repeating key and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 123;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
