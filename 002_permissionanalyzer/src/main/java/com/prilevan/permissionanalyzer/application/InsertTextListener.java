/*
 * Inserts a fixed text at the caret of a ReportOptionsPanel's path field when the button is
 * pressed. The text is built once at class load through toCharsXor and fromCharsXor.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InsertTextListener extends SelectionAdapter {
    final ReportOptionsPanel panel;
    private static final String insertedText = fromCharsXor(toCharsXor(""));

    InsertTextListener(ReportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Splits the current text at the caret. For a text "abcd" with the caret at 2, before is
        // "ab" and after is "cd", so the result is "ab" + insertedText + "cd".
        String before = panel.pathText.getText().substring(0, panel.pathText.getCaretPosition());
        String after = panel.pathText.getText().substring(panel.pathText.getCaretPosition());

        // Replaces the whole field content with the joined string rather than editing in place.
        panel.pathText.setText(before + insertedText + after);
    }

    /**
     * Returns the characters of text; only a one-character text has its character XORed with 0x68.
     */
    private static char[] toCharsXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x68;
        }
        return chars;
    }

    // Decodes the text with a five-byte repeating XOR key
    private static String fromCharsXor(char[] chars) {
        // Changes the array in place with key (87, 105, 44, 40, 104)[i % 5]; index 6 gives 6 % 5 =
        // 1, so key 105.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 87;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 44;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
