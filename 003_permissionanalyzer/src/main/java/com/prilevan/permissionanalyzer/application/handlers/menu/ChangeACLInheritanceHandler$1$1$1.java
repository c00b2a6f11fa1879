/*
 * Finds the permission-protected files selected by a filter, asks the user to confirm, and then
 * re-enables ACL inheritance on each file in a cancelable progress dialog. This class is the
 * worker stage. It walks the captured id list and loads each FileInfo. It clears the
 * SE_DACL_PROTECTED bit in the file's security descriptor and writes the descriptor back. It then
 * marks the record not hidden, saves it and refreshes the FilePart on the UI thread. The first
 * exception stops the whole run.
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

class ChangeACLInheritanceHandler$1$1$1 implements IRunnableWithProgress {
    /**
     * Built once at class load by passing each literal through toChars and then decode. Index 4 is
     * the task name, 1 and 5 wrap the file count in the begin-task label, 0 prefixes the log
     * message, and 2 and 3 are the error dialog's title and body prefix.
     */
    private static final String[] strings = {decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")), decode(toChars(""))};
    /**
     * Enclosing UI runnable plus the three values it handed over at construction; none of them
     * change afterwards.
     */
    final /* synthetic */ ChangeACLInheritanceHandler$1$1 this$2;
    private final /* synthetic */ int val$fileCount;
    private final /* synthetic */ TIntArrayList val$uniqueFileIds;
    private final /* synthetic */ FilePart val$filePartObject;
    
    ChangeACLInheritanceHandler$1$1$1(final ChangeACLInheritanceHandler$1$1 this$2, final int val$fileCount, final TIntArrayList val$uniqueFileIds, final FilePart val$filePartObject) {
        this.this$2 = this$2;
        this.val$fileCount = val$fileCount;
        this.val$uniqueFileIds = val$uniqueFileIds;
        this.val$filePartObject = val$filePartObject;
    }
    
    @Override
    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // Read once before the loop; when it is zero, the loop starts with a bound check rather
        // than with a file.
        final int errorCount = CheckForUpdatesHandler.errorCount;
        monitor.setTaskName(ChangeACLInheritanceHandler$1$1$1.strings[4]);
        // Total work is fileCount, and each processed id adds worked(1), so the bar fills when the
        // last id is done as long as fileCount equals the list size.
        monitor.beginTask(new StringBuilder(ChangeACLInheritanceHandler$1$1$1.strings[1]).append(this.val$fileCount).append(ChangeACLInheritanceHandler$1$1$1.strings[5]).toString(), this.val$fileCount);
        try {
            int counter = 0;
            boolean checkBound = errorCount == 0;
            // Alternates between a check pass and a work pass; with three ids it runs check(0),
            // file 0, check(1), file 1, check(2), file 2, check(3) and then returns.
            while (true) {
                if (checkBound) {
                    // Cancellation is only seen between files, so a file already being changed is
                    // finished and saved before the run stops.
                    if (counter >= this.val$uniqueFileIds.size() || monitor.isCanceled()) {
                        return;
                    }
                    checkBound = false;
                } else {
                    // getQuick does no range check of its own; the preceding check pass keeps
                    // counter below size().
                    final FileInfo fileInfo = FileInfo.findById(Integer.valueOf(this.val$uniqueFileIds.getQuick(counter)));
                    monitor.subTask(fileInfo.buildFullPath());
                    final Path path = Paths.get(fileInfo.buildFullPath());
                    final WinNT.SECURITY_DESCRIPTOR_RELATIVE securityDescriptor = Advapi32Util.getFileSecurityDescriptor(path.toFile(), false);
                    // Clearing only this bit with &= ~ leaves every other control flag intact and
                    // lets the DACL take entries from the parent folder again.
                    securityDescriptor.Control &= ~WinNT.SE_DACL_PROTECTED;
                    Advapi32Util.setFileSecurityDescriptor(path.toFile(), securityDescriptor, false, false, false, false, true, false);
                    // The record is saved before the UI refresh so the part is updated with the
                    // persisted state; syncExec blocks this worker until the UI runnable finishes.
                    fileInfo.setHidden(false);
                    fileInfo.save();
                    Display.getDefault().syncExec((Runnable)new ChangeACLInheritanceHandler$1$1$1$1(this, this.val$filePartObject, fileInfo));
                    monitor.worked(1);
                    ++counter;
                    checkBound = true;
                }
            }
        }
        catch (Exception e) {
            // Files handled before the failure stay changed and saved, while later ids are left
            // untouched; the error is logged first and then shown with its full stack trace.
            ChangeACLInheritanceHandler.logger.error(new StringBuilder(ChangeACLInheritanceHandler$1$1$1.strings[0]).append(e.getMessage()).toString(), e);
            MessageDialogs.showMessage(MessageDialog.ERROR, ChangeACLInheritanceHandler$1$1$1.strings[2], new StringBuilder(ChangeACLInheritanceHandler$1$1$1.strings[3]).append(GUILogHandler.stackTraceOf(e)).toString());
        }
    }

    /**
     * Strings shorter than two characters get an extra XOR on their first character.
     */
    private static char[] toChars(final String s) {
        // An empty input yields an empty array unchanged; only a string of exactly one character
        // is altered here.
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x1d;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key repeats every five characters, chosen by position; index 7 gives 7 % 5 = 2
            // and so key 58, and XOR with the same key is its own inverse.
            switch (i % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 58;
                    break;
                case 3:
                    key = 42;
                    break;
                default:
                    key = 29;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
