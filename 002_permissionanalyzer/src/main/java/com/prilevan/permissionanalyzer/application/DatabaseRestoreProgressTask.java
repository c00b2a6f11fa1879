/*
 * Runs as a progress operation. It works out the database file's path from the saved connection
 * settings, records the file's size, runs one command through DBObject, and then reports to the
 * user. When the original size is known, the report gives the size before and after in MB, the MB
 * freed and the percentage saved. Failures are logged and shown with their root cause. The finally
 * block closes DBObject and clears FilterStore's busy flag on both success and failure.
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

// Runs a database command and reports how much the database file shrank
class DatabaseRestoreProgressTask implements IRunnableWithProgress {

    final ImportActionListener action;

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
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),};

    // --------------------------------------------------------------------------------

    DatabaseRestoreProgressTask(final ImportActionListener action) {
        super();
        this.action = action;
    }

    // --------------------------------------------------------------------------------

    @Override
    public void run(final IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {
        // The total is unknown, so the progress bar is indeterminate.
        monitor.beginTask(
                messages[14],
                IProgressMonitor.UNKNOWN);
        try {

            // The path is the URL from the saved settings with its first 8 characters dropped.
            // Then messages[0] is replaced with the parent of the platform workspace directory
            // plus a separator, and the file name from messages[11] is appended.
            final String url = DBUtil.getUrl(DBUtil.loadSettings());
            final String path = url.substring(8, url.indexOf(""))
                    .replace(messages[0],
                            Platform.getLocation().toFile().getParent()
                                    + File.separator);
            final File file = new File(path + messages[11]);

            // File.length() returns 0 when the file is missing, so the size stays 0 and the size
            // section of the report is skipped. This also keeps the percentage below from dividing
            // by zero.
            double orginalSize = 0;

            if (file != null)
                orginalSize = file.length();

            DBObject.execute(messages[12]);

            // Inform user of the operation result
            String detail = messages[1];

            if (orginalSize != 0) {
                // Read after execute, so it reflects the file once the command has finished.
                final double newsize = file.length();
                // Example: 209715200 bytes before and 157286400 after gives a diff of 50 MB and a
                // percent of 100 - 0.75 * 100 = 25.
                final double diff = (orginalSize - newsize) / 1024 / 1024;
                final double percent = 100 - newsize / orginalSize * 100;
                // The int casts truncate to whole MB, so 1.9 MB shows as 1.
                detail += messages[10]
                        + (int) (orginalSize / 1024 / 1024) + messages[2];

                detail += messages[13]
                        + (int) (newsize / 1024 / 1024) + messages[3];

                detail += messages[15]
                        + (int) diff + messages[8]
                        + (int) percent + messages[16];
            }

            UserDialogs.showMessage(
                    SWT.ICON_INFORMATION,
                    messages[5],
                    detail);
        } catch (final Exception e) {
            // Catches failures from loading settings, building the path, or running the command
            // alike.
            SettingsDialog.logger.error(
                    messages[6], e);
            UserDialogs.showMessage(
                    SWT.ICON_ERROR,
                    messages[4],
                    messages[7]
                            + GUILogHandler.rootCauseMessage(e)
                            + messages[9]);
        } finally {
            // Runs whether or not the command succeeded, so the connection is closed and the busy
            // state is released on every exit path.
            DBObject.close();
            FilterStore.getInstance().setBusy(false);
        }
    }

    /**
     * Only a one-character input is XORed with 'M'. Other inputs are returned unchanged.
     */
    private static char[] decodeChars(String s) {
        char[] body = s.toCharArray();
        if (body.length == 1)
            body[0] ^= 'M';

        return body;
    }

    /**
     * XORs each char in place with a key that cycles by index modulo 5, then interns the result.
     */
    private static String decodeString(char[] data) {
        for (int i = 0, len = data.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    data[i] ^= '~';
                    break;
                case 1:
                    data[i] ^= 0x13;
                    break;
                case 2:
                    data[i] ^= '3';
                    break;
                case 3:
                    data[i] ^= 0x13;
                    break;
                default:
                    data[i] ^= 'M';
                    break;
            }
        }
        return new String(data).intern();
    }
}
