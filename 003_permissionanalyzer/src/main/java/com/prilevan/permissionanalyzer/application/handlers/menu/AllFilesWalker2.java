/*
 * Walks the collected ids in a progress dialog and clears the DACL protected bit of each file, so
 * that each file inherits permissions from its parent again. For every id it loads the FileInfo,
 * reads the file's security descriptor without the SACL, and writes it back. It then clears the
 * record's hidden flag, saves the record, and refreshes that row on the UI thread through
 * RefreshFile1. Progress advances by one unit per file against fileCount, and cancellation is
 * checked before each file.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;
import stubs.win32.Advapi32Util;
import stubs.win32.WinNT;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Re-enables the ACL inheritance for all collected files.
 */
class AllFilesWalker2 implements IRunnableWithProgress {
    private final int fileCount;
    private final TIntArrayList uniqueFileIds;
    private final FilePart filePart;

    AllFilesWalker2(int fileCount, TIntArrayList uniqueFileIds, FilePart filePart) {
        this.fileCount = fileCount;
        this.uniqueFileIds = uniqueFileIds;
        this.filePart = filePart;
    }

    @Override
    public void run(IProgressMonitor progressMonitor) throws InvocationTargetException, InterruptedException {
        // a non-zero flag skips the bounds check before the first file
        boolean debug = CheckForUpdatesHandler.suppressErrors != 0;
        progressMonitor.setTaskName(strings[4]);
        // The total work equals fileCount, so one worked(1) per file brings the bar to full once
        // the whole list is done.
        progressMonitor.beginTask(strings[1] + fileCount + strings[5], fileCount);
        try {
            // Cancellation is only noticed between files; a file already being processed when
            // Cancel is pressed is still finished.
            for (int i = 0; !progressMonitor.isCanceled() && (debug || i < uniqueFileIds.size()); i++) {
                debug = false;
                final FileInfo file = FileInfo.findById(uniqueFileIds.getQuick(i));
                progressMonitor.subTask(file.buildFullPath());
                Path path = Paths.get(file.buildFullPath());
                WinNT.SECURITY_DESCRIPTOR_RELATIVE srd = Advapi32Util.getFileSecurityDescriptor(path.toFile(), false);
                // Clearing SE_DACL_PROTECTED switches inheritance back on, while the other control
                // bits stay as they were read.
                srd.Control &= ~WinNT.SE_DACL_PROTECTED;
                Advapi32Util.setFileSecurityDescriptor(path.toFile(), srd, false, false, false, false, true, false);
                // The record is changed only after the descriptor write returns, so a failed write
                // leaves the stored hidden flag unchanged.
                file.setHidden(false);
                file.save();
                // syncExec waits for the row refresh, which keeps the tree and table updates in
                // step with the loop.
                Display.getDefault().syncExec(new RefreshFile1(filePart, file));
                progressMonitor.worked(1);
            }
        } catch (Exception e) {
            // A single failure ends the whole loop; files processed before it keep their new ACLs
            // and their saved state.
            ChangeACLInheritanceHandler.logger.error(strings[0] + e.getMessage(), e);
            MessageDialogs.showMessage(MessageDialog.ERROR, strings[2], strings[3] + GUILogHandler.rootCauseMessage(e));
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x33;
        return chars;
    }

    /**
     * Five-key XOR rotation by index modulo 5 with this class's keys, followed by interning of the
     * result.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, patternLength = 5; i < chars.length; i++) {
            switch (i % patternLength) {
                case 0:
                    chars[i] ^= 107;
                    break;
                case 1:
                    chars[i] ^= 68;
                    break;
                case 2:
                    chars[i] ^= 63;
                    break;
                case 3:
                    chars[i] ^= 66;
                    break;
                default:
                    chars[i] ^= 0x33;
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
