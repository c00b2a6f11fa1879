/*
 * Shows the help text for the scope whose widget was pressed. The title is built once at class
 * load through toCharsXor and fromCharsXor.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowHelpListener extends SelectionAdapter {
    final PermissionOptionsPanel panel;
    private final static String logTag = fromCharsXor(toCharsXor(""));

    ShowHelpListener(PermissionOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The message comes from the static PermissionOptionsPanel.tooltips lookup, keyed by the
        // AccessScope stored as the widget's data, and cast to String. The widget data must be an
        // AccessScope. The first argument is the fixed code 2.
        UserDialogs.showMessage(2, logTag,
                (String) PermissionOptionsPanel.tooltips.get((AccessScope) selectionEvent.widget.getData()));
    }

    /**
     * Returns the characters of text; only a one-character text gets its character XORed with
     * 0x5a.
     */
    private static char[] toCharsXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    // Decodes the text with a five-byte repeating XOR key
    private static String fromCharsXor(char[] chars) {
        // Changes the array in place with key (45, 42, 46, 48, 90)[i % 5]; index 2 uses 46 and
        // index 7 wraps to 2, so it also uses 46.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 48;
                    break;
                default:
                    key = 90;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
