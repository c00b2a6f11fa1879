/*
 * Replaces the port combo's text with a fixed label chosen by its selection index whenever the
 * selection changes. Indices 0 to 3 map to labels 1, 2, 0 and 3. Any other index, including -1 for
 * no selection, leaves the text unchanged. The four labels are computed once, when the class
 * loads, by toChars and decodeXorString.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * 下拉選單的選擇監聽器，依選項設定顯示文字。
 */
class ModeComboListener extends SelectionAdapter {

    final SettingsDialog mainWindow;
    private static final String[] labels = new String[] {
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")),
            decodeXorString(toChars("")) };

    ModeComboListener(SettingsDialog window) {
        this.mainWindow = window;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The mapping is not in index order: selecting index 2 writes labels[0], while index 0
        // writes labels[1].
        switch (mainWindow.portCombo.getSelectionIndex()) {
            case 0:
                mainWindow.portCombo.setText(labels[1]);

                break;

            case 1:
                mainWindow.portCombo.setText(labels[2]);

                break;

            case 2:
                mainWindow.portCombo.setText(labels[0]);

                break;

            case 3:
                mainWindow.portCombo.setText(labels[3]);

                break;

            default:
                break;
        }
    }

    // 單一字元的字串先以固定鍵值遮罩
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            // Single-character inputs get an extra XOR with 0x7d before the positional keys are
            // applied.
            chars[0] ^= 0x7d;
        }
        return chars;
    }

    // 以五個鍵值循環 XOR 還原字串
    private static String decodeXorString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key depends only on the position modulo 5, so index 4 and index 9 both use 125.
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 114;
                    break;
                case 3:
                    key = 113;
                    break;
                default:
                    key = 125;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one pooled instance.
        return new String(chars).intern();
    }
}
