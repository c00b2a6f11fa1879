/*
 * Runs inside a progress dialog to gather the ids of every file matching the current filter, then
 * passes them to the UI thread for confirmation. run builds a FILE query through FilterStore and
 * turns it into an id list. It then hands the list and its size to AllFilesWalker1 through
 * Display.syncExec, so this worker thread waits until the whole confirmation step on the UI thread
 * has returned. Any failure while querying is logged through the handler's shared logger and shown
 * in an error dialog instead of being rethrown.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.application.util.FilterStore;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.sql.PreparedStatement;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Collects the ids of the files to change and asks for confirmation on the UI thread.
 */
class AllFilesWalker implements IRunnableWithProgress {
    /**
     * Target view for later row refreshes; it is only passed along to AllFilesWalker1 here.
     */
    private final FilePart filePart;

    AllFilesWalker(FilePart filePart) {
        this.filePart = filePart;
    }

    @Override
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        try {
            progressMonitor.setTaskName(strings[2]);
            PreparedStatement statement = FilterStore.getInstance()
                    .buildStatement(QueryType.FILE, false, false, 0, strings[3], strings[5]);
            // The same list object is handed on, so AllFilesWalker1 and AllFilesWalker2 read
            // exactly these ids.
            TIntArrayList uniqueFileIds = FilterStore.getInstance().queryIds(statement, false, false);
            int fileCount = uniqueFileIds.size();
            // syncExec blocks this worker until AllFilesWalker1 returns, including any nested
            // progress dialog it opens and runs.
            Display.getDefault().syncExec(new AllFilesWalker1(fileCount, uniqueFileIds, filePart));
        } catch (Exception e) {
            ChangeACLInheritanceHandler.logger.error(strings[4] + e.getMessage(), e);
            MessageDialogs.showMessage(MessageDialog.ERROR, strings[1], strings[0] + GUILogHandler.rootCauseMessage(e));
        }
    }

    /**
     * A single-character input has its first char pre-XORed with the same key that xorToString
     * uses for index 4.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x34;
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by its index modulo 5; for example index 7
     * uses the case-2 key. The result is interned, so equal texts share one instance.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, patternLength = 5; i < chars.length; i++) {
            switch (i % patternLength) {
                case 0:
                    chars[i] ^= 107;
                    break;
                case 1:
                    chars[i] ^= 47;
                    break;
                case 2:
                    chars[i] ^= 93;
                    break;
                case 3:
                    chars[i] ^= 124;
                    break;
                default:
                    chars[i] ^= 0x34;
                    break;
            }
        }
        return new String(chars).intern();
    }

    private static final String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };
}
