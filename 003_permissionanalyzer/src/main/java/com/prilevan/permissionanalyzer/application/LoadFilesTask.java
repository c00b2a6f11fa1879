/*
 * Loads the files that match the permission report's current filter, as a task run under a
 * progress monitor. It marks the filter store inactive, prepares a FILE query and fetches the
 * matching ids, storing both the ids and their count on the owning dialog. It then queries the
 * file list and keeps only files whose id is among those ids. Finally it records the total count
 * and queues UpdateViewRunnable to refresh the dialog's widgets. Failures are logged and shown as
 * an error message.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.FileInfo;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;
import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

class LoadFilesTask implements IRunnableWithProgress {
    final PermissionReportDialog this$0;
    private static final String[] labels = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare(""))};

    LoadFilesTask(PermissionReportDialog permissionReportDialog) {
        this.this$0 = permissionReportDialog;
    }

    @Override // org.eclipse.jface.operation.IRunnableWithProgress
    public void run(IProgressMonitor iProgressMonitor) throws InvocationTargetException, InterruptedException {
        boolean z = BaseInfoDialog.compactMode;
        try {
            // -1 is IProgressMonitor.UNKNOWN, so the progress bar runs without a known amount of
            // work.
            iProgressMonitor.beginTask(labels[0], -1);
            this.this$0.filterStore.setActive(false);
            // A null statement skips the id fetch and the filtering, leaving fileInfos and
            // selectedIndex as they were before this run.
            PreparedStatement statement = this.this$0.filterStore.prepareStatement(QueryType.FILE, true, false, 0, null, null);
            if (statement != null) {
                TIntArrayList ids = this.this$0.filterStore.fetchIds(statement, true, true);
                // selectedIndex holds the number of matching ids; it later becomes the store's
                // total count and the number UpdateViewRunnable shows or treats as empty.
                this.this$0.selectedIndex = Integer.valueOf(ids.size());
                this.this$0.filterStore.setIds(ids);
                this.this$0.fileInfos = FileInfo.queryList(labels[4], null);
                Iterator<FileInfo> it = this.this$0.fileInfos.iterator();
                // Drops every file whose id is not among the filter's ids
                boolean checkNext = !z;
                while (true) {
                    if (checkNext && !it.hasNext()) {
                        break;
                    }
                    // contains on a TIntArrayList scans the list, so this filter costs roughly
                    // files times ids. For example, ids [3, 7] with files 3, 5 and 7 leave files 3
                    // and 7.
                    if (!this.this$0.filterStore.getIds().contains(it.next().getId())) {
                        it.remove();
                    }
                    checkNext = true;
                }
            }
            this.this$0.filterStore.setTotalCount(this.this$0.selectedIndex.intValue());
            // SWT widgets may only be changed on the UI thread, so the view update is queued with
            // asyncExec instead of being done from this task.
            Display.getDefault().asyncExec(new UpdateViewRunnable(this));
        } catch (Exception e) {
            // Any failure in the steps above, including the query and the filtering, is logged and
            // shown to the user rather than thrown to the progress runner.
            PermissionReportDialog.logger.error(labels[3], e);
            MessageDialogs.showMessage(MessageDialog.ERROR, labels[1], String.valueOf(labels[2]) + e.getMessage());
        }
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * first.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'W';
        }
        return charArray;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(char[] cArr) {
        int length = cArr.length;
        char[] cArr2 = cArr;
        // XORs each character in place with a key that repeats every five positions, then returns
        // the interned String.
        for (int i2 = 0; i2 < length; i2++) {
            char[] cArr3 = cArr2;
            int i3 = i2;
            char c = cArr3[i3];
            int i;
            switch (i2 % 5) {
                case 0:
                    i = 27;
                    break;
                case 1:
                    i = 9;
                    break;
                case 2:
                    i = 97;
                    break;
                case 3:
                    i = 87;
                    break;
                default:
                    i = 87;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
