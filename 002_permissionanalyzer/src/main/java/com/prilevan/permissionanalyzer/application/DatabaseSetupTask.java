/*
 * Calls DBUtil.setupDatabase and tells the user the result: an information message on success, or,
 * on any exception, a log entry and an error message containing the root cause. Unlike the size
 * tasks, it neither closes DBObject nor touches FilterStore's busy flag.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;

// Runs the database setup and reports the result
class DatabaseSetupTask implements IRunnableWithProgress {

    final ExportActionListener action;

    /**
     * On success, messages[4] is the title and messages[3] the body. On failure, messages[1] is
     * the title and messages[5] and messages[2] wrap the root-cause text, with messages[0] as the
     * log text.
     */
    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

    // --------------------------------------------------------------------------------

    DatabaseSetupTask(final ExportActionListener action) {
        super();
        this.action = action;
    }

    // --------------------------------------------------------------------------------

    @SuppressWarnings("deprecation")
    @Override
    public void run(final IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
        try {
            // Any exception thrown during setup, checked or not, ends up in the catch below rather
            // than reaching the caller.
            DBUtil.setupDatabase();
            UserDialogs.showMessage(
                    SWT.ICON_INFORMATION,
                    messages[4],
                    messages[3]);
        } catch (final Exception e) {
            SettingsDialog.logger.error(
                    messages[0], e);
            UserDialogs.showMessage(
                    SWT.ICON_ERROR,
                    messages[1],
                    messages[5]
                            + GUILogHandler.rootCauseMessage(e)
                            + messages[2]);
        }
    }

    /**
     * Only a one-character input is XORed with 0x1b. Other inputs are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] body = s.toCharArray();
        if (body.length == 1)
            body[0] ^= 0x1b;

        return body;
    }

    /**
     * XORs each char in place with one of five keys chosen by index modulo 5, then interns the
     * result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= '\177';
                    break;
                case 1:
                    data[i] ^= 's';
                    break;
                case 2:
                    data[i] ^= 'l';
                    break;
                case 3:
                    data[i] ^= 'T';
                    break;
                default:
                    data[i] ^= 0x1b;
                    break;
            }
        }
        return new String(data).intern();
    }
}
