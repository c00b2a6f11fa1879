/*
 * Runs on the UI thread, because ShareScanJob hands it to Display.syncExec, and turns the share
 * names found on one server into PermissionEntry rows. Each row's flags are copied from the
 * current selection of buttons on the dialog, reached through the job's RunWithProgressListener,
 * and its level is DIRECTORY. Rows are appended to the dialog's items list, and the share table is
 * refreshed once after the loop.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.List;

class ShareAddRunnable implements Runnable {
    final ShareScanJob scanJob;
    /**
     * Raw list: each element is cast to String in run, so a non-String element throws
     * ClassCastException.
     */
    private final List shares;
    private final String server;
    /**
     * Decoded once at class load; it starts every path built in run.
     */
    private static final String prefix = unscramble(toXorChars(""));
    ShareAddRunnable(ShareScanJob scanJob, List shares, String server) {
      this.scanJob = scanJob;
      this.shares = shares;
      this.server = server;
    }
    @Override
    public void run() {
      for (Object o : shares) {
              String path = (String)o;
              PermissionEntry entry = new PermissionEntry();
              // For server fs1 and share docs, the path is the prefix followed by fs1\docs.
              entry.setPath(prefix + server+"\\"+path);
              // A share whose name ends in $ is valid only when noneButton is selected, so C$ with
              // that button cleared gives false, while docs is always valid.
              entry.setValid((!path.endsWith("$"))||RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).noneButton.getSelection());
              entry.setShared(RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).executeButton.getSelection());
              entry.setEnabled(RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).readButton.getSelection());
              entry.setHidden(RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).writeButton.getSelection());
              entry.setEnabled(RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).readButton.getSelection());
              entry.setRecursive(RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).deleteButton.getSelection());
              entry.setLevel(AccessLevel.DIRECTORY);
              // Entries are appended, so rows added for earlier servers stay in items.
              RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).items.add(entry);
          }
          // The table is refreshed once per server after all its entries are added, even when the
          // share list is empty.
          RunWithProgressListener.getDialog(ShareScanJob.getProgressListener(scanJob)).shareTable.refresh();
    }
    private
    static
    char[] toXorChars(final String obfuscated) {
        final char[] work = obfuscated.toCharArray();
        if(work.length==1) {
            work[0] = (char) (work[0] ^ 0x74);
        }
        return work;
    }
    /**
     * Each char is XORed in place with a key chosen by its index modulo 5, and the result is
     * interned.
     */
    private
    static
    String unscramble(final char[] encoded) {
        final char[] decoded = encoded;
        for (int i = 0, length = encoded.length; length > i; i++) {
            decoded[i] = (char) (decoded[i] ^ (i % 5 == 0 ? 54 : (i % 5 == 1 ? 125 : (i % 5 == 2 ? 51 : (i % 5 == 3 ? 8 : 116)))));
        }
        return new String(decoded).intern();
    }
}
