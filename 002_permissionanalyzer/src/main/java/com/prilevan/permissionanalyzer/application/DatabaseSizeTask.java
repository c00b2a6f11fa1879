/*
 * Runs as a progress operation that works out the database file's path from the saved connection
 * settings, records its size, runs one command through DBObject, and shows the size before and
 * after in whole MB. If the file's original length is 0, only the base text is shown. Errors are
 * logged and shown with their root cause. The finally block closes DBObject and clears
 * FilterStore's busy flag on every outcome.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.util.DBUtil;
import com.prilevan.permissionanalyzer.data.DBObject;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;

// Runs a database command and reports the database file size before and after
class DatabaseSizeTask implements IRunnableWithProgress {

    final ScanActionListener action;

    private static final String[] messages = {
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),};

    // --------------------------------------------------------------------------------

    DatabaseSizeTask(final ScanActionListener action) {
        super();
        this.action = action;
    }

    // --------------------------------------------------------------------------------

    @Override
    public void run(final IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
        // The amount of work is unknown, so the progress bar is indeterminate.
        monitor.beginTask(
                messages[9],
                IProgressMonitor.UNKNOWN);
        try {

            // Strips the first 8 characters of the settings URL, replaces messages[5] with the
            // workspace's parent directory plus a separator, and appends the file name from
            // messages[8].
            final String url = DBUtil.getUrl(DBUtil.loadSettings());
            final String path = url.substring(8, url.indexOf(""))
                    .replace(messages[5],
                            Platform.getLocation().toFile().getParent()
                                    + File.separator);
            final File file = new File(path + messages[8]);

            // Stays 0 if the file does not exist, because File.length() returns 0 then. That skips
            // the size details.
            double orginalSize = 0;

            if (file != null)
                orginalSize = file.length();

            // The command runs between the two size readings, so the report shows its effect on
            // the file.
            DBObject.execute(messages[0]);

            // Inform user of the operation result
            String detail = messages[10];

            // Example: 10485760 bytes before and 5242880 after shows 10 MB and then 5 MB. The int
            // cast truncates, so 5.9 MB would show as 5.
            if (orginalSize != 0) {
                final double newsize = file.length();
                detail += messages[4]
                        + (int) (orginalSize / 1024 / 1024) + messages[11];

                detail += messages[6]
                        + (int) (newsize / 1024 / 1024) + messages[7];

            }

            UserDialogs.showMessage(
                    SWT.ICON_INFORMATION,
                    messages[12],
                    detail);
        } catch (final Exception e) {
            // One handler covers failures in reading settings, building the path and running the
            // command.
            SettingsDialog.logger.error(
                    messages[3], e);
            UserDialogs.showMessage(
                    SWT.ICON_ERROR,
                    messages[13],
                    messages[1]
                            + GUILogHandler.rootCauseMessage(e)
                            + messages[2]);
        } finally {
            // Runs on success and on failure, so the connection is closed and FilterStore is no
            // longer busy whatever happened.
            DBObject.close();
            FilterStore.getInstance().setBusy(false);
        }
    }

    /**
     * Only a one-character input is XORed with 'T'. Other inputs are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] body = s.toCharArray();
        if (body.length == 1)
            body[0] ^= 'T';

        return body;
    }

    /**
     * XORs each char in place with a key that repeats every five positions, then interns the
     * result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= '"';
                    break;
                case 1:
                    data[i] ^= 'C';
                    break;
                case 2:
                    data[i] ^= '4';
                    break;
                case 3:
                    data[i] ^= '@';
                    break;
                default:
                    data[i] ^= 'T';
                    break;
            }
        }
        return new String(data).intern();
    }
}
