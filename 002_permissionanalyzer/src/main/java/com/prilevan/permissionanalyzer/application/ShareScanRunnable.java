/*
 * Scans a list of servers for their shares as a progress-reporting task. The constructor splits
 * the dialog's info text into server names. run walks those names in order, fetches each server's
 * share names through SmbBrowser.listFiles and hands them to a ShareResultRunnable executed
 * synchronously on the display. Progress advances one unit per server, and a cancel request is
 * checked before each server is contacted.
 */
package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class ShareScanRunnable implements IRunnableWithProgress {
    
    final BackgroundTaskListener listener;

    String[] servers;

    private static final String[] messages = new String[] {
            decode(prepare("")),
            decode(prepare("")) };

    ShareScanRunnable(BackgroundTaskListener listener) {
        this.listener = listener;
        // The text is split once, at construction, so later edits are not scanned; String.split
        // reads messages[1] as a regular expression.
        this.servers = BackgroundTaskListener.getDialog(listener).infoText.getText().split(messages[1]);
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Total work equals the server count; for example, three names give three units, one per
        // worked(1).
        monitor.beginTask(messages[0], servers.length);
        for (int i = 0; i < servers.length; i++) {
            String server = servers[i];

            monitor.subTask(server);

            if (monitor.isCanceled() && !ImageMessageDialog.interactive) {
                break;
            }

            List<String> shares = com.prilevan.permissionanalyzer.application.util.SmbBrowser.listFiles(server, null, false);

            ShareResultRunnable runnable = new ShareResultRunnable(this, shares, server);

            // syncExec blocks this thread until the entries are added, so results appear server by
            // server, in input order.
            Display.getDefault().syncExec(runnable);

            monitor.worked(1);
        }
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 'g';
        }

        return chars;
    }

    // XOR-decodes an obfuscated message literal with a repeating five-character key.
    private static String decode(char[] arr) {
        for (int index = 0, size = arr.length; index < size; index++) {
            arr[index] ^= switch (index % 5) {
                case 1 -> 15;
                case 2 -> 91;
                case 3 -> 75;
                case 4 -> 103;
                default -> '1';
            };
        }
        return new String(arr).intern();
    }
}
