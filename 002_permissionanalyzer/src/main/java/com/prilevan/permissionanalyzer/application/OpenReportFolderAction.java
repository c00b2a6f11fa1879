/*
 * Opens the folder that holds a report's file through Program.launch. When the report has no path,
 * an error message names the entity text the action was built with.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenReportFolderAction extends Action {

    /**
     * Index 1 is the message title; 2 and 0 wrap the entity text in the message body.
     */
    private static final String[] strings = {decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars(""))}; //$NON-NLS-1$

    final ReportMenuListener menuListener;
    private final Report report;
    /**
     * Text set by the menu that builds the action, placed inside the error message.
     */
    private final String entity;

    OpenReportFolderAction(ReportMenuListener menuListener, Report m, String es) {
        this.menuListener = menuListener;
        report  = m;
        entity = es;
    }

    public void run() {
        if (report.getFilePath() != null && !report.getFilePath().isEmpty()) {
            // For a path a/b/r.html, getParent gives a/b; a path with no separator gives null.
            Program.launch(new File(report.getFilePath()).getParent());
            // With the interactive flag set, control falls through to the message after a launch;
            // otherwise it returns.
            if (!ImageMessageDialog.interactive) return;
        }
        // no report file: show an error message
        UserDialogs.showMessage(1, strings[1], strings[2]+entity+strings[0]);
    }

    /**
     * A one-character input is xored with a fixed character; input of any other length is returned
     * unchanged.
     */
    private static char[] toKeyChars(String str) {
        char keyChars[];
        if ((keyChars = str.toCharArray()).length == 1)
            keyChars[0] ^= '1';
        return keyChars;
    }

    // xor with a repeating five-character key
    private static String decodeString(char cryptString[]) {
        // i % 5 picks the key character; for i = 8, i % 5 is 3, so the fourth test fails. The
        // array is changed in place, then interned.
        for (int i = 0, len = cryptString.length; i < len; i++)
            cryptString[i] ^= (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? '1'
                                                                               : 'o'
                                                                             : '\001'
                                                           : 'F'
                                         : '0');
        return new String(cryptString).intern();
    }
}
