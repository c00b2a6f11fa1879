/*
 * Restores ACL inheritance on files tracked by the permission analyzer, as an Eclipse 4 command
 * handler. For each file it clears the protected-DACL bit in the Windows security descriptor,
 * marks the stored FileInfo as not hidden, saves it and refreshes whichever view of the file part
 * is showing. With the batch parameter, a forked progress dialog collects file ids from
 * FilterStore, the UI thread asks for confirmation, and a second forked progress dialog walks the
 * ids. Otherwise only the first selected file is changed, on the thread that runs execute.
 * canExecute gates the command, and all user-facing strings come from masked tables that decode
 * unmasks once at class load.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.QueryType;
import com.prilevan.permissionanalyzer.data.FileInfo;
import org.eclipse.jface.dialogs.MessageDialog;
import stubs.win32.Advapi32Util;
import stubs.win32.WinNT;

import gnu.trove.list.array.TIntArrayList;

import java.lang.reflect.InvocationTargetException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no instance state; the framework injects the shell, the part and selection services and
 * the optional parameter into each call.
 */
public class ChangeACLInheritanceHandler {

    static final Logger logger = LoggerFactory.getLogger(ChangeACLInheritanceHandler.class.getName());

    /**
     * canExecute reads entries 0 and 1 and execute reads entries 2 to 10, so entry positions must
     * stay in step with those reads.
     */
    private static final String[] TEXTS = {handlerText(""),
            handlerText(""), handlerText(""), handlerText(""),
            handlerText(""),
            handlerText(""), handlerText(""),
            handlerText(""),
            handlerText(""),
            handlerText(""),
            handlerText("")};

    /**
     * Texts for the id-collection phase, read by index 0 to 5; each table is unmasked with its own
     * fixed key through its helper.
     */
    private static final String[] PREPARE_TEXTS = {prepareText(""),
            prepareText(""),
            prepareText(""),
            prepareText(""),
            prepareText(""),
            prepareText("")};

    /**
     * Texts for the confirmation step and its error paths, read by index 0 to 10.
     */
    private static final String[] CONFIRM_TEXTS = {confirmText(""),
            confirmText(""),
            confirmText(""), confirmText(""), confirmText(""),
            confirmText(""),
            confirmText(""),
            confirmText(""),
            confirmText(""),
            confirmText(""),
            confirmText("")};

    /**
     * Texts for the apply loop and its error message, read by index 0 to 5.
     */
    private static final String[] APPLY_TEXTS = {applyText(""),
            applyText(""),
            applyText(""),
            applyText(""),
            applyText(""), applyText("")};

    /**
     * Runs batch mode when the parameter matches, otherwise acts on the first selected element;
     * both paths apply the same descriptor change, save and refresh.
     */
    @Execute
    public void execute(Shell shell, EPartService partService, ESelectionService selectionService,
                        @Named("com.prilevan.permissionanalyzer.application.commands.changeaclinheritance.param.allfiles")
                        @Optional String allFiles) {
        final FileInfo file =
                (FileInfo)
                        ((StructuredSelection) selectionService.getSelection(TEXTS[8])).getFirstElement();

        MPart part = partService.findPart(TEXTS[4]);
        // The nested runnables below capture this FilePart so that they can refresh its tree or
        // table from any thread through syncExec.
        FilePart filePart = (FilePart) part.getObject();

        if (allFiles.equalsIgnoreCase(TEXTS[2])) {
            // fork=true runs the collection off the UI thread and cancelable=true offers a cancel
            // button; run blocks until the runnable returns.
            ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
            try {
                dialog.run(true, true, new IRunnableWithProgress() {
                    @Override
                    public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            monitor.setTaskName(PREPARE_TEXTS[3]);

                            // The size of the collected id list becomes both the count shown to
                            // the user and the total work of the apply monitor.
                            final TIntArrayList uniqueFileIds = FilterStore.collectIds(
                                    FilterStore.builder()
                                            .query(QueryType.FILE, false, false, 0, PREPARE_TEXTS[4], PREPARE_TEXTS[5]),
                                    false);
                            final int fileCount = uniqueFileIds.size();
                            // Dialogs must be opened on the UI thread, so the confirmation and the
                            // second progress dialog go through syncExec, which blocks this worker
                            // until they finish.
                            Display.getDefault().syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // With no matching files the user only gets an information
                                        // message and nothing is changed.
                                        if (fileCount == 0) {
                                            MessageDialogs.showMessage(MessageDialog.INFORMATION,
                                                    CONFIRM_TEXTS[2],
                                                    CONFIRM_TEXTS[8]);
                                            return;
                                        }
                                        // showMessage returns false when the user declines; with 3
                                        // ids the prompt is the first masked part, then 3, then
                                        // the second part.
                                        if (!MessageDialogs.showMessage(MessageDialog.CONFIRM,
                                                CONFIRM_TEXTS[5],
                                                CONFIRM_TEXTS[0]
                                                        + fileCount
                                                        + CONFIRM_TEXTS[1])) {
                                            return;
                                        }
                                        ProgressMonitorDialog dialog = new ProgressMonitorDialog(Display.getCurrent().getActiveShell());
                                        // A second forked dialog does the writes; cancelling stops
                                        // the loop before the next file, and files already
                                        // processed stay changed.
                                        dialog.run(true, true, new IRunnableWithProgress() {
                                            @Override
                                            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                                                monitor.setTaskName(APPLY_TEXTS[5]);
                                                // Total work equals fileCount and each file adds 1,
                                                // so with 3 files the bar is full after the third
                                                // worked(1).
                                                monitor.beginTask(APPLY_TEXTS[2] + fileCount + APPLY_TEXTS[0], fileCount);
                                                try {

                                                    for (int index = 0; index < uniqueFileIds.size() && !monitor.isCanceled(); index++) {
                                                        // The full path is built twice, once for the monitor
                                                        // label and once for the Path used to read and write
                                                        // the descriptor.
                                                        final FileInfo info = FileInfo.findById(uniqueFileIds.getQuick(index));
                                                        monitor.subTask(info.buildFullPath());
                                                        Path path = Paths.get(info.buildFullPath());

                                                        WinNT.SECURITY_DESCRIPTOR_RELATIVE securityDescriptor = Advapi32Util
                                                                .getFileSecurityDescriptor(path.toFile(), false);
                                                        // Clearing SE_DACL_PROTECTED lets the DACL take
                                                        // inherited entries from the parent again; the AND
                                                        // with the complement keeps every other control bit.
                                                        securityDescriptor.Control &=
                                                                ~(WinNT.SE_DACL_PROTECTED);

                                                        Advapi32Util.setFileSecurityDescriptor(path.toFile(),
                                                                securityDescriptor, false, false, false, false, true, false);
                                                        // After inheritance is restored the record is marked
                                                        // not hidden and saved, which also makes canExecute
                                                        // disable the single-file form for that file.
                                                        info.setHidden(false);
                                                        info.save();
                                                        Display.getDefault().syncExec(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Tree and table are alternate views of the same
                                                                // part, so only the visible one is refreshed for
                                                                // this record.
                                                                if (filePart.getTree().getTree().isVisible()) {
                                                                    filePart.getTree().refresh(info);
                                                                } else {
                                                                    filePart.getTable().refresh(info);
                                                                }
                                                            }
                                                        });
                                                        monitor.worked(1);
                                                    }
                                                } catch (Exception e) {
                                                    // The catch sits outside the loop, so one failing
                                                    // file ends the whole batch while earlier files keep
                                                    // their change.
                                                    logger.error(APPLY_TEXTS[1] + e.getMessage(), e);
                                                    MessageDialogs.showMessage(MessageDialog.ERROR,
                                                            APPLY_TEXTS[4],
                                                            APPLY_TEXTS[3]
                                                                    + GUILogHandler.rootCauseMessage(e));
                                                }
                                            }
                                        });
                                    } catch (InvocationTargetException | InterruptedException e) {
                                        // Failures or interruption of the second progress dialog's
                                        // run land here.
                                        MessageDialogs.showMessage(MessageDialog.ERROR,
                                                CONFIRM_TEXTS[4],
                                                CONFIRM_TEXTS[10]
                                                        + e.getMessage());
                                        logger.error(CONFIRM_TEXTS[9], e);
                                    } catch (Exception e) {
                                        logger.error(CONFIRM_TEXTS[6], e);
                                        MessageDialogs.showMessage(MessageDialog.ERROR,
                                                CONFIRM_TEXTS[3],
                                                CONFIRM_TEXTS[7]
                                                        + e.getMessage());
                                    }
                                }
                            });
                        } catch (Exception e) {
                            // Failures while building the query, collecting ids or running the
                            // syncExec block are reported here with the root cause.
                            logger.error(PREPARE_TEXTS[1] + e.getMessage(), e);
                            MessageDialogs.showMessage(MessageDialog.ERROR,
                                    PREPARE_TEXTS[2],
                                    PREPARE_TEXTS[0]
                                            + GUILogHandler.rootCauseMessage(e));
                        }
                    }
                });
            } catch (InvocationTargetException | InterruptedException e) {
                // Failures or interruption of the first progress dialog's run are shown and logged
                // here.
                MessageDialogs.showMessage(MessageDialog.ERROR,
                        TEXTS[5],
                        TEXTS[6]
                                + e.getMessage());
                logger.error(TEXTS[3], e);
            }
        } else {
            // Single-file mode needs a selected FileInfo; with an empty selection the command does
            // nothing.
            if (file == null) {
                return;
            }

            try {
                // Same read, clear-bit and write sequence as the batch loop, but done directly on
                // the thread running execute, with no progress dialog.
                Path path = Paths.get(file.buildFullPath());

                WinNT.SECURITY_DESCRIPTOR_RELATIVE securityDescriptor = Advapi32Util
                        .getFileSecurityDescriptor(path.toFile(), false);
                securityDescriptor.Control &=
                        ~(WinNT.SE_DACL_PROTECTED);

                Advapi32Util.setFileSecurityDescriptor(path.toFile(),
                        securityDescriptor, false, false, false, false, true, false);
                file.setHidden(false);
                file.save();
                // Blocks the thread running execute for 800 ms after saving and before the view
                // refresh.
                Thread.sleep(800);
                // syncExec runs the refresh on the UI thread; if execute already runs there, the
                // refresh happens at once.
                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (filePart.getTree().getTree().isVisible()) {
                            filePart.getTree().refresh(file);
                        } else {
                            filePart.getTable().refresh(file);
                        }
                    }
                });
            } catch (Exception e) {
                // Any failure from the descriptor read or write, the save or the pause is logged
                // and shown with the exception message.
                logger.error(TEXTS[9], e);
                MessageDialogs.showMessage(MessageDialog.ERROR,
                        TEXTS[7],
                        TEXTS[10]
                                + e.getMessage());
            }
        }
    }

    /**
     * Decides whether the command is enabled, from the same parameter and selection service that
     * execute uses.
     */
    @CanExecute
    public boolean canExecute(EPartService partService, ESelectionService selectionService,
                              @Named("com.prilevan.permissionanalyzer.application.commands.changeaclinheritance.param.allfiles")
                              @Optional String allFiles) {
        final FileInfo file =
                (FileInfo)
                        ((StructuredSelection) selectionService.getSelection(TEXTS[0])).getFirstElement();

        // Batch mode is enabled whatever the selection; otherwise the first selected element must
        // be a FileInfo flagged hidden, so an empty selection disables the command.
        final boolean allowBatchApply = allFiles.equals(TEXTS[1]);

        if (allowBatchApply || (file != null && file.isHidden())) {
            return true;
        }

        return false;
    }

    /**
     * Each of the four helpers passes its table's own five keys to decode.
     */
    private static String handlerText(String masked) {
        return decode(masked, 117, 48, 83, 72, 49);
    }

    private static String prepareText(String masked) {
        return decode(masked, 95, 63, 29, 102, 3);
    }

    private static String confirmText(String masked) {
        return decode(masked, 53, 126, 35, 64, 62);
    }

    private static String applyText(String masked) {
        return decode(masked, 61, 73, 56, 67, 66);
    }

    // texts are stored masked with a repeating five-value XOR key
    private static String decode(String masked, int key0, int key1, int key2, int key3, int key4) {
        // XOR is its own inverse, so the same routine can both mask and unmask a text.
        char[] chars = masked.toCharArray();
        if (chars.length == 1) {
            // A one-character text is XORed with key4 here and again with key0 in the loop, so
            // character c becomes c ^ key4 ^ key0.
            chars[0] ^= key4;
        }
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position: for a 7-character text, positions 0 to 4 use key0 to
            // key4, and positions 5 and 6 wrap to key0 and key1.
            switch (i % 5) {
                case 0:
                    key = key0;
                    break;
                case 1:
                    key = key1;
                    break;
                case 2:
                    key = key2;
                    break;
                case 3:
                    key = key3;
                    break;
                default:
                    key = key4;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // intern returns the pooled instance, so equal texts in different tables share one String.
        return new String(chars).intern();
    }

}
