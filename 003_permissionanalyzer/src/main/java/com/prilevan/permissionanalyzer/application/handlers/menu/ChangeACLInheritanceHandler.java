/*
 * Menu command that restores ACL inheritance, either for the selected file or, when the allfiles
 * parameter matches, for every file of the current query. The all-files path starts AllFilesWalker
 * in a progress dialog, which chains on to AllFilesWalker1 and AllFilesWalker2. The single-file
 * path clears the DACL protected bit directly, unhides and saves the FileInfo, and then refreshes
 * it through RefreshFile. canExecute enables the command for the all-files parameter or for a
 * selected file that is marked hidden.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinNT;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The ChangeAclInheritanceHandler re-enables the permission inheritance for the selected file or for all files of a query.
 */
public class ChangeACLInheritanceHandler {

    /**
     * Package-private so that AllFilesWalker, AllFilesWalker1 and AllFilesWalker2 all log under
     * this handler's name.
     */
    static final Logger logger = LoggerFactory.getLogger(ChangeACLInheritanceHandler.class.getName());

    /**
     * Built once at class initialisation through toXorChars and xorToString. Entries are read by
     * index as part ids and as message texts.
     */
    private static final String[] strings = {
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars("")),
            xorToString(toXorChars(""))
    };

    @Execute
    public void execute(Shell shell, EPartService partService,
                        ESelectionService selectionService,
                        @Optional @Named("com.prilevan.permissionanalyzer.application.commands.changeaclinheritance.param.allfiles") String allFiles) {
        // The selection and the part are resolved before the branch, so both paths need a
        // StructuredSelection, and the cast fails for any other non-null selection type.
        StructuredSelection selection = (StructuredSelection) selectionService.getSelection(strings[6]);
        FileInfo file = (FileInfo) selection.getFirstElement();
        FilePart filePart = (FilePart) partService.findPart(strings[10]).getObject();
        // Compared case-insensitively here, but canExecute uses an exact equals against its own
        // entry.
        if (allFiles.equalsIgnoreCase(strings[8])) {
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
            try {
                // After a normal finish the method returns, so the selected file is not also
                // changed on its own.
                dialog.run(true, true, new AllFilesWalker(filePart));
                return;
            } catch (InvocationTargetException | InterruptedException e) {
                MessageDialogs.showMessage(1, strings[3], strings[2] + e.getMessage());
                logger.error(strings[9], e);
                // a non-zero flag continues with the selected file
                if (CheckForUpdatesHandler.suppressErrors == 0) {
                    return;
                }
            }
        }
        // Reached when allFiles does not match, or after a failed all-files run while the flag is
        // non-zero.
        if (file == null) return;
        try {
            Path path = Paths.get(file.buildFullPath());
            WinNT.SECURITY_DESCRIPTOR_RELATIVE srd =
                    Advapi32Util.getFileSecurityDescriptor(path.toFile(), false);
            srd.Control &= ~WinNT.SE_DACL_PROTECTED;
            // Following JNA's parameter order, only the DACL protected-status argument is true, so
            // just that status is written back.
            Advapi32Util.setFileSecurityDescriptor(path.toFile(), srd, false, false, false, false, true, false);
            file.setHidden(false);
            file.save();
            Thread.sleep(800);
            // The refresh runs synchronously on the UI thread; any exception above skips it and
            // shows an error dialog instead.
            Display.getDefault().syncExec(new RefreshFile(filePart, file));
        } catch (Exception e) {
            logger.error(strings[4], e);
            MessageDialogs.showMessage(1, strings[7], strings[5] + e.getMessage());
        }
    }

    @CanExecute
    public boolean canExecute(EPartService partService, ESelectionService selectionService,
                              @Optional @Named("com.prilevan.permissionanalyzer.application.commands.changeaclinheritance.param.allfiles") String allFiles) {
        StructuredSelection selection = (StructuredSelection) selectionService.getSelection(strings[1]);
        FileInfo file = (FileInfo) selection.getFirstElement();
        // For example, when the parameter does not match and the selected file's isHidden() is
        // false, the command stays disabled.
        if (allFiles.equals(strings[0]) || (file != null && file.isHidden())) {
            return true;
        } else {
            return false;
        }
    }

    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x06;
        return chars;
    }

    /**
     * Five-key XOR rotation by index modulo 5; index 4 and index 9 both use the default key.
     */
    private static String xorToString(char[] chars) {
        for (int i = 0, patternLength = 5; i < chars.length; i++) {
            switch (i % patternLength) {
                case 0:
                    chars[i] ^= '\\';
                    break;
                case 1:
                    chars[i] ^= 'U';
                    break;
                case 2:
                    chars[i] ^= 0x17;
                    break;
                case 3:
                    chars[i] ^= 'g';
                    break;
                default:
                    chars[i] ^= 0x06;
                    break;
            }
        }
        return new String(chars).intern();
    }
}
