/*
 * Shows a modal information box over the owning report dialog's shell whenever the watched widget
 * is selected, titled with the first of two texts and carrying the second; both texts are decoded
 * once, when the class loads, by running each input through toCharsXor and then decrypt.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * ErrorMessageListener.java
 * 说明： 提示弹窗监听器
 *
 */
class ErrorMessageListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] texts = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
    };

    /** 所属对话框 */
    final ReportDialog owner;

    /**
     * ErrorMessageListener constructor.
     *
     * @param rd    所属对话框
     */
    ErrorMessageListener(ReportDialog rd) {
        owner = rd;
    }

    /** 弹出信息 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        // MessageDialog.openInformation takes the title before the message, so texts[0] is the
        // title here, and the call blocks until the user closes the box.
        MessageDialog.openInformation(owner.getShell(), texts[0], texts[1]);
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0b1011101;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            // The key repeats every five characters: index 7 gives offset 2, so that character is
            // XORed with the third key value.
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b1100101 : (offset == 1 ? 0b1110111 : (offset == 2 ? 0b1000 : (offset == 3 ? 0b1010001 : 0b1011101))));
        }
        return new String(c).intern();
    }
}
