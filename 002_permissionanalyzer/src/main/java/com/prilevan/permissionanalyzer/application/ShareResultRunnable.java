/*
 * Turns the share names found on one server into ShareEntry rows of the network share dialog.
 * ShareScanRunnable runs it through Display.syncExec, so the dialog's widgets are read and changed
 * on the display thread. Each name becomes a path made of a fixed prefix, the server, a backslash
 * and the share name. The entry's flags, count and mode are copied from the dialog's current
 * option buttons and limit spinner, and the entry is appended to the dialog's share list. The
 * table is refreshed once, after all names are added.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;
import java.util.List;

class ShareResultRunnable implements Runnable {
    
    final ShareScanRunnable scanRunnable;

    /**
     * Raw list whose elements are cast to String in run, as returned by SmbBrowser.listFiles.
     */
    private final List shares;

    private final String server;

    private static final String uncPrefix=decode(prepare(""));

    ShareResultRunnable(ShareScanRunnable scanRunnable, List shares, String server) {
        this.scanRunnable = scanRunnable;
        this.shares = shares;
        this.server = server;
    }

    @Override
    public void run() {
        for (Iterator it = shares.iterator(); it.hasNext();) {
           String name = (String) it.next();

            ShareEntry entry = new ShareEntry();
            entry.setFolderPath(new StringBuilder(uncPrefix).append(server).append("\\").append(name).toString());

            // Names ending in $ are visible only while readOptionButton is selected; any other
            // name is always visible. Example: ADMIN$ with that button cleared is added but
            // hidden.
            entry.setVisible(!name.endsWith("$")
                    || BackgroundTaskListener.getDialog(scanRunnable.listener).readOptionButton.getSelection());
            entry.setWritable(BackgroundTaskListener.getDialog(scanRunnable.listener).deleteOptionButton.getSelection());
            entry.setEnabled(BackgroundTaskListener.getDialog(scanRunnable.listener).listOptionButton.getSelection());
            entry.setReadable(BackgroundTaskListener.getDialog(scanRunnable.listener).writeOptionButton.getSelection());
            entry.setCount(BackgroundTaskListener.getDialog(scanRunnable.listener).limitSpinner.getSelection());
            entry.setExecutable(BackgroundTaskListener.getDialog(scanRunnable.listener).executeOptionButton.getSelection());
            entry.setMode(FolderType.DIRECTORY);

            // Entries are appended, so scanning the same server twice adds its shares twice.
            BackgroundTaskListener.getDialog(scanRunnable.listener).shares.add(entry);
        }

        BackgroundTaskListener.getDialog(scanRunnable.listener).shareTable.refresh();
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 21;
        }

        return chars;
    }

    // XOR-decodes an obfuscated message literal with a repeating five-character key.
    private static String decode(char[] arr) {
        for (int index = 0, size = arr.length; index < size; index++) {
            arr[index] ^= switch (index % 5) {
                case 1 -> 72;
                case 2 -> 52;
                case 3 -> 39;
                case 4 -> /* nak */21;
                default -> /* " */'"';
            };
        }
        return new String(arr).intern();
    }
}
