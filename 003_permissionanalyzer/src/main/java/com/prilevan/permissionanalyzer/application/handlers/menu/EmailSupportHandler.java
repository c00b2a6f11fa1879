/*
 * Opens the support email dialog, but only when the settings singleton holds a non-empty user
 * name. Otherwise it shows a message through MessageDialogs, logs an error and returns without
 * opening anything. The strings for that message and log line are built at class load by a
 * per-index XOR with this class's own keys.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.SendEmailDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EmailSupportHandler {
    private static final Logger logger = LoggerFactory.getLogger(EmailSupportHandler.class.getName());

    @Execute
    public void openSupport(Shell shell) {
        // A user name is needed before any email dialog is opened; this check is the only gate.
        if (AnalyzerSettings.getInstance().getUserName().isEmpty()) {
            MessageDialogs.showMessage(1, messages[0], messages[1]);
            logger.error(messages[2]);
            return;
        }
        // The dialog's parent is the shell injected for this command.
        new SendEmailDialog(shell).open();
    }

    private static final String[] messages = new String[] {
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
    };

    /**
     * Only one-char input gets the extra XOR with 0x51; longer input is returned as the fresh
     * array from toCharArray.
     */
    private static char[] xorToChars(String source) {
        var arr = source.toCharArray();
        if (arr.length == 1) // single characters get an extra mask
            arr[0] ^= 0x51; 
        return arr;
    }

    /**
     * Index i uses the key at i mod 5, so index 5 wraps back to key 26; the array is changed in
     * place and interned.
     */
    private static String xorDecode(char[] source) {
        for (int i = 0; i < source.length; i++) {
            switch (i % 5) {
                case 0:
                    source[i] ^= 26;
                    break;
                case 1:
                    source[i] ^= 1;
                    break;
                case 2:
                    source[i] ^= 19;
                    break;
                case 3:
                    source[i] ^= 41;
                    break;
                default:
                    source[i] ^= 81;
            }
        }
        return new String(source).intern();
    }
}
