/*
 * Opens the folder that holds one history's file through Program.launch. A null or empty path
 * skips the launch and shows an error message instead.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ReportHistory;

import java.io.File;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.program.Program;

class OpenHistoryFolderAction extends Action {

    /**
     * Error message texts: index 0 is the title and index 1 is the text.
     */
    private static final String[] strings = {decodeString(toKeyChars("")), decodeString(toKeyChars(""))}; //$NON-NLS-1$

    final HistoryMenuListener menuListener;
    private final ReportHistory reportHistory;

    OpenHistoryFolderAction(HistoryMenuListener menuListener, ReportHistory res) {
        this.menuListener = menuListener;
        reportHistory = res;
    }

    public void run() {
        if (reportHistory.getFilePath() != null && !reportHistory.getFilePath().isEmpty()) {
            // For a path a/b/h.html, getParent gives a/b; a bare file name with no separator gives
            // null.
            Program.launch(new File(reportHistory.getFilePath()).getParent());
            // With the interactive flag set, control falls through to the message after a launch;
            // otherwise it returns.
            if (!ImageMessageDialog.interactive) return;
        }
        // no history file: show an error message
        UserDialogs.showMessage(1, strings[0], strings[1]);
    }

    /**
     * A one-character input is xored with a fixed character; input of any other length is returned
     * unchanged.
     */
    private static char[] toKeyChars(String str) {
        char keyChars[];
        if ((keyChars = str.toCharArray()).length == 1)
            keyChars[0] ^= 'o';
        return keyChars;
    }

    // xor with a repeating five-character key
    private static String decodeString(char cryptString[]) {
        // i % 5 picks the key character; for i = 2, the third test fails. The array is changed in
        // place, then interned.
        for (int i = 0, len = cryptString.length; i < len; i++)
            cryptString[i] ^= (i%5 != 0 ? i%5 != 1 ? i%5 != 2 ? i%5 != 3 ? 'o'
                                                                               : '&'
                                                                             : '\016'
                                                           : '\036'
                                         : '#');
        return new String(cryptString).intern();
    }
}
