/*
 * Lets the user pick the export file through an SWT save dialog over the container's shell and
 * writes the chosen path into the report dialog's export path field; nothing changes on cancel.
 * The filter names, the two extensions and the suffix appended to the current file type come from
 * four texts decoded at class load.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * SaveFileDialogListener.java
 * 说明： 选择文件目录监听器
 *
 */
class SaveFileDialogListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] filterTexts = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
    };

    /** 所属对话框 */
    final ReportDialog owner;

    /** 容器 */
    private final Composite container;

    /**
     * SaveFileDialogListener constructor.
     *
     * @param rd            所属对话框
     * @param compositee    容器
     */
    SaveFileDialogListener(ReportDialog rd, Composite compositee) {
        owner = rd;
        container = compositee;
    }

    /** 弹出文件选择对话框 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog fileDialog = new FileDialog(container.getShell(), SWT.SAVE);
        // With overwrite on, SWT asks the user to confirm before it returns a path to a file that
        // already exists.
        fileDialog.setOverwrite(true);
        // The first filter name is built from whatever the file type combo shows at this moment,
        // so it follows the current selection each time the dialog opens.
        fileDialog.setFilterNames(new String[]{owner.fileTypeCombo.getText() + filterTexts[1], filterTexts[0]});
        fileDialog.setFilterExtensions(new String[]{filterTexts[3], filterTexts[2]});
        String str = fileDialog.open();
        if (str != null) {
            owner.exportPathText.setText(str);
        }
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        if (result.length == 1) {
            result[0] ^= 0b100100;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b1000100 : (offset == 1 ? 0b1100100 : (offset == 2 ? 0b1010011 : (offset == 3 ? 0b1001000 : 0b100100))));
        }
        return new String(c).intern();
    }
}
