/*
 * Opens an SWT save-style file dialog over the container's shell and copies the chosen path into
 * the report dialog's report path field. The filter names and extensions come from eight texts
 * decoded at class load, and which of them are used depends on the file type shown in the owner's
 * combo and on BaseInfoDialog.compactMode. Cancelling leaves the field untouched.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;

/**
 * OpenFileDialogListener.java
 * 说明： 选择文件/目录监听器
 *
 */
class OpenFileDialogListener extends SelectionAdapter {

    /** XOR混淆字符串集合 */
    private static final String[] filterTexts = {
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
            decrypt(toCharsXor("")),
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
     * OpenFileDialogListener
     *
     * @param rd            所属对话框
     * @param compositee    容器
     */
    OpenFileDialogListener(ReportDialog rd, Composite compositee) {
        owner = rd;
        container = compositee;
    }

    /** 弹出文件/目录选择对话框 */
    @Override
    public void widgetSelected(SelectionEvent e) {
        FileDialog fdlg = new FileDialog(container.getShell(), SWT.SAVE);
        // Only the CSV type name selects names 5 and 3 with extensions 7 and 6; every other type
        // uses names 4 and 0 with extensions 2 and 1.
        if (owner.fileTypeCombo.getText().equals(Report.getFileTypeName(Report.FileType.CSV))) {
            fdlg.setFilterNames(new String[]{filterTexts[5], filterTexts[3]});
            fdlg.setFilterExtensions(new String[]{filterTexts[7], filterTexts[6]});
            // In compactMode the CSV filters just set are replaced by the same pair the non-CSV
            // branch uses, so the file type then makes no difference.
            if (BaseInfoDialog.compactMode) {
                fdlg.setFilterNames(new String[]{filterTexts[4], filterTexts[0]});
                fdlg.setFilterExtensions(new String[]{filterTexts[2], filterTexts[1]});
            }
        } else {
            fdlg.setFilterNames(new String[]{filterTexts[4], filterTexts[0]});
            fdlg.setFilterExtensions(new String[]{filterTexts[2], filterTexts[1]});
        }
        // open blocks until the dialog closes and returns null when the user cancels.
        String str = fdlg.open();
        if (str != null) {
            owner.reportPathText.setText(str);
        }
    }

    /** XOR混淆字符串素材转字符串 */
    private static char[] toCharsXor(String xor) {
        char[] result = xor.toCharArray();
        // Single-character inputs get one extra XOR with the key's last entry; longer or empty
        // inputs pass through unchanged.
        if (result.length == 1) {
            result[0] ^= 0b1100101;
        }
        return result;
    }

    /** XOR混淆字符串解析 */
    private static String decrypt(char[] c) {
        for (int index = 0, charCount = c.length; index < charCount; index++) {
            int offset = index % 0b101;
            c[index] ^= (offset == 0 ? 0b11011 : (offset == 1 ? 0b111001 : (offset == 2 ? 0b1101001 : (offset == 3 ? 0b11011 : 0b1100101))));
        }
        return new String(c).intern();
    }
}
