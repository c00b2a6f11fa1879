/*
 * Builds a Report from the ReportOptionsPanel settings and shows it in a PermissionReportDialog. A
 * DBException from that dialog is logged and reported to the user in an error box; it does not
 * propagate. The three error texts are built once at class load through toCharsXor and
 * fromCharsXor.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class OpenReportListener extends SelectionAdapter {
    final ReportOptionsPanel panel;

    /**
     * The handler uses index 2 as the log message, 1 as the error box title, and 0 as the prefix
     * placed before the exception message.
     */
    private final static String[] errorTexts = {
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor(""))
    };

    OpenReportListener(ReportOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Built outside the try block, so anything thrown while building the report is not handled
        // here.
        Report report = panel.buildReport();

        try {
            // The report's path, name and type are handed over separately, together with a fixed
            // true flag.
            new PermissionReportDialog(panel.getShell(), report.getFilePath(), report.getFileName(),
                    report.getFileType(), true).open();
        } catch(DBException dbe) {
            // Logs through the panel's shared static logger, with the exception attached.
            ReportOptionsPanel.logger.error(errorTexts[2], dbe);
            // The box text is the prefix joined directly to dbe.getMessage(); if the message is
            // null, the text ends in "null".
            MessageDialog.openError(panel.getShell(), errorTexts[1], errorTexts[0] + dbe.getMessage());
        }
    }

    /**
     * Returns the characters of text; only a one-character text gets its character XORed with
     * 0x17.
     */
    private static char[] toCharsXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x17;
        }
        return chars;
    }

    // Decodes the text with a five-byte repeating XOR key
    private static String fromCharsXor(char[] chars) {
        // Changes the array in place with key (12, 106, 85, 96, 23)[i % 5]; index 4 uses 23 and
        // index 9 wraps to 4, so it uses 23 as well.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 96;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
