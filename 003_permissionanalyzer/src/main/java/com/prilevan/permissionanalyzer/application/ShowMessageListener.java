/*
 * Shows an information box over the owning report dialog's shell whenever the watched widget is
 * selected; its two texts are decoded once, at class load, through toCharsXor and decrypt.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ShowMessageListener.java
 * 说明： 信息弹窗监听器
 *
 */
class ShowMessageListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] texts = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor(""))
    };

    /** 所属对话框 */
    final ReportDialog owner;

    /**
     * ShowMessageListener constructor.
     *
     * @param rd    所属对话框
     */
    ShowMessageListener(ReportDialog rd) {
        owner = rd;
    }

    /** 弹出信息 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // openInformation takes title then message, so texts[1] is the title and texts[0] the
        // body; the call blocks until the box is closed.
        MessageDialog.openInformation(owner.getShell(), texts[1], texts[0]);
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0b1000111;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            // Index modulo five picks the key value, so the character at index 4 uses the last
            // entry.
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b1011010 : (offset == 1 ? 0b1001110 : (offset == 2 ? 0b1111011 : (offset == 3 ? 0b101000 : 0b1000111))));
        }
        return new String(c).intern();
    }
}
