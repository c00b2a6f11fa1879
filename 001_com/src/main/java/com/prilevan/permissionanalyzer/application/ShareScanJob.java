/*
 * Progress-reporting job that splits the server list typed into the dialog's pathText into names
 * when it is built. For each name it fetches the shares through PasswordHolder.getShares off the
 * UI thread. Each server's results go to a ShareAddRunnable through Display.syncExec, so the job
 * waits until those rows are added before it moves on.
 */
package com.prilevan.permissionanalyzer.application;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

import com.prilevan.permissionanalyzer.application.util.PasswordHolder;

class ShareScanJob implements IRunnableWithProgress {
    /**
     * Fixed at construction, so later edits to pathText do not affect a running job.
     */
    String[] names;
    final RunWithProgressListener progressListener;
    /**
     * Index 0 is the split regex used on pathText; index 1 is the task name shown by the monitor.
     */
    private static final String[] encodedStrings = new String[]{
      unscramble(toXorChars("")),
      unscramble(toXorChars(""))
    };
    ShareScanJob(RunWithProgressListener progressListener) {
      this.progressListener = progressListener;
      // This reads an SWT widget, so the job must be constructed on the UI thread.
      names = RunWithProgressListener.getDialog(progressListener).pathText.getText().split(encodedStrings[0]);
    }

    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      // Total work equals the number of names, and one unit is reported per server.
      monitor.beginTask(encodedStrings[1], names.length);
      for (String server : names) {
              monitor.subTask(server);
              // Cancellation is checked once per server, so a cancel keeps the rows already added
              // for earlier servers.
              if (monitor.isCanceled()) break;
          final List shares = PasswordHolder.getShares(server);
            // syncExec blocks this worker thread until the rows are added on the UI thread.
            Display.getDefault().syncExec(
              new ShareAddRunnable(this,shares, server));
          monitor.worked(1);
      }
    }

    /**
     * Static accessor through which ShareAddRunnable reaches the dialog.
     */
    static RunWithProgressListener getProgressListener(ShareScanJob job) {
      return job.progressListener;
    }

    private
    static
    char[] toXorChars(final String obfuscated) {
        final char[] work = obfuscated.toCharArray();
        if(work.length==1) {
            work[0] = (char) (work[0] ^ 0x4b);
        }
        return work;
    }
    private
    static
    String unscramble(final char[] encoded) {
        final char[] decoded = encoded;
        for (int i = 0, length = encoded.length; length > i; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? 3 : (i % 5 == 1 ? 29 : (i % 5 == 2 ? 8 : (i % 5 == 3 ? 36 : 75)))));
        }
        return new String(decoded).intern();
    }
}
