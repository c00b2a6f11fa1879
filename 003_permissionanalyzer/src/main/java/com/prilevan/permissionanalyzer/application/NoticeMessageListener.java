/*
 * Shows an information box over the settings dialog's shell whenever the watched widget is
 * selected; its two texts are decoded once, at class load, through toCharsXor and decrypt.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * NoticeMessageListener.java
 * 说明： 信息弹窗监听器
 *
 */
class NoticeMessageListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] texts = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor(""))
    };

    /** 所属对话框 */
    final SettingsDialog owner;

    /**
     * NoticeMessageListener constructor.
     *
     * @param pd        所属对话框
     */
    NoticeMessageListener(SettingsDialog pd) {
        owner = pd;
    }

    /** 弹出信息 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // openInformation takes title then message, so texts[1] becomes the title and texts[0] the
        // body; the call blocks until the box is closed.
        MessageDialog.openInformation(owner.getShell(), texts[1], texts[0]);
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0b100011;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            // Index modulo five picks the key value, so characters 0, 5 and 10 share the first
            // entry.
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b1111100 : (offset == 1 ? 0b10110 : (offset == 2 ? 0b100111 : (offset == 3 ? 0b100101 : 0b100011))));
        }
        return new String(c).intern();
    }
}
