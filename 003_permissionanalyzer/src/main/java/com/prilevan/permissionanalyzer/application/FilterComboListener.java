/*
 * Fills the preferences dialog's port combo text with one of four fixed labels, decoded when the
 * class loads, according to the item the user picked. With BaseInfoDialog.compactMode off, item n
 * writes labels[n] only; with it on, the switch falls through, so each later label overwrites the
 * text and any pick from 0 to 3 ends showing labels[3].
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * FilterComboListener.java
 * 说明： 下拉选项填入监听器
 *
 */
class FilterComboListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] labels = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
    };

    /** 所属对话框 */
    final PreferencesDialog owner;

    /**
     * FilterComboListener constructor.
     */
    FilterComboListener(PreferencesDialog preferences) {
        owner = preferences;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // 未开启 compactMode 时只填入所选项，否则继续落入后续选项
        switch (owner.portCombo.getSelectionIndex()) {
            // Example with compactMode on: picking item 1 sets labels[1], then labels[2], then
            // labels[3], in that order, and only the last one stays visible.
            case 0:
                owner.portCombo.setText(labels[0]);
                if (!BaseInfoDialog.compactMode) {
                    return;
                }
            case 1:
                owner.portCombo.setText(labels[1]);
                if (!BaseInfoDialog.compactMode) {
                    return;
                }
            case 2:
                owner.portCombo.setText(labels[2]);
                if (!BaseInfoDialog.compactMode) {
                    return;
                }
            case 3:
                owner.portCombo.setText(labels[3]);
                return;
            // getSelectionIndex returns -1 when nothing is selected, which lands here and leaves
            // the combo text unchanged.
            default:
                return;
        }
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        if (result.length == 1) {
            // A one-character input is XORed here with the key's last entry, before decrypt XORs
            // it again with the key's first entry.
            result[0] ^= 0b1110111;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b1001001 : (offset == 1 ? 0b111000 : (offset == 2 ? 0b1110000 : (offset == 3 ? 0b1100100 : 0b1110111))));
        }
        return new String(c).intern();
    }
}
