/*
 * Shows an information box over the settings dialog's shell whenever the watched widget is
 * selected, using two texts that are decoded once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * InfoMessageListener.java
 *
 * 说明： 信息弹窗监听器
 *
 */
class InfoMessageListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] texts = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
    };

    /** 所属对话框 */
    final SettingsDialog owner;

    /**
     * InfoMessageListener constructor.
     *
     * @param pd        所属对话框
     */
    InfoMessageListener(SettingsDialog pd) {
        owner = pd;
    }

    /** 弹出信息 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // openInformation takes title then message, so the title is texts[1] and the message
        // texts[0], the reverse of the array order.
        MessageDialog.openInformation(owner.getShell(), texts[1], texts[0]);
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0b010100;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            // The offset is the index modulo five and picks one of five key values; applying the
            // same XOR twice restores the original char.
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b010010 : (offset == 1 ? 0b1100001 : (offset == 2 ? 0b1000010 : (offset == 3 ? 0b1100011 : 0b010100))));
        }
        return new String(c).intern();
    }
}
