/*
 * Handles the check-for-updates command with Eclipse p2. It resolves an UpdateOperation against
 * one repository URI, tells the user that updates exist, and, if they confirm, runs the
 * provisioning job and offers a restart. execute chooses the path: with no silent-mode parameter
 * it starts the license watcher and runs performUpdate inside a cancellable ProgressMonitorDialog;
 * otherwise it queues performUpdate on the display thread with no monitor. Dialogs go through
 * showMessage and showNotice, which block on syncExec. showNotice writes the static interactive
 * flag, and performUpdate reads it on the next step.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;

import javax.inject.Named;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckForUpdatesHandler {
    private static final Logger logger = LoggerFactory.getLogger(CheckForUpdatesHandler.class.getName());
    
    // P2 repository url that is queried for updates
    private final static String repositoryUrl = System.getProperty(xorDecode(xorToChars("")), xorDecode(xorToChars("")));

    /**
     * Written by showNotice: true only when the notice returned 0, its OK button; any other return
     * value leaves it false.
     */
    static boolean interactive = false;
    /**
     * A nonzero value makes the code go on past points where it would otherwise return, such as
     * after an error dialog or a successful install.
     */
    public static int suppressErrors = 0;

    @Execute
    public void execute(IProvisioningAgent agent, Shell shell, UISynchronize sync, IWorkbench workbench,
                        @Optional @Named("com.prilevan.permissionanalyzer.application.commands.checkforupdates.param.silentmode") String silentMode) {
        // The parameter is optional, so a call without it injects null and takes the
        // progress-dialog path; any value, even an empty one, takes the asyncExec path below.
        if (silentMode == null) {
            try {
                LicenseManager.startLicenseWatcher();

                // fork=true runs the runnable on a worker thread and cancelable=true adds a Cancel
                // button. run blocks until the runnable ends and wraps its failures in
                // InvocationTargetException.
                new ProgressMonitorDialog(null).run(true, true, new IRunnableWithProgress() {
                    @Override
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            monitor.beginTask(messages[11], 1);
                            IStatus result = performUpdate(agent,
                                    shell,
                                    sync,
                                    workbench,
                                    monitor,
                                    true);
                            // Nothing-to-update and cancel results return quietly. Any other
                            // non-OK status is shown as an error, with the status message
                            // appended.
                            if (result.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE
                                    || result.getSeverity() == Status.CANCEL) {
                                return;
                            } else if (!result.isOK()) {
                                showMessage(shell,
                                        sync,
                                        messages[9],
                                        messages[16] + result.getMessage(),
                                        true);
                            }
                        } finally {
                            // Runs even when performUpdate throws, so the dialog's monitor always
                            // ends.
                            monitor.done();
                        }
                    }
                });
                // Returning here keeps the asyncExec path from also running. Only an
                // InterruptedException while suppressErrors is nonzero falls through to it.
                return;
            } catch (InvocationTargetException e) {
                final String title = messages[1];
                final String msg = e.getMessage();
                MessageDialog.openError(shell, title, msg);
                e.printStackTrace();
                return;
            } catch (InterruptedException e) {
                final String title = messages[0];
                final String msg = e.getMessage();
                MessageDialog.openError(shell, title, msg);
                e.printStackTrace();
                if (suppressErrors == 0)
                    return;
            }
        }
        // asyncExec queues the runnable on the default display's UI thread and returns at once.
        // With a null monitor, performUpdate creates its own progress dialog later.
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {
                performUpdate(agent,
                        shell,
                        sync,
                        workbench,
                        null,
                        false);
            }
        });
    }

    /**
     * Returns CANCEL_STATUS when there is nothing to update, the check was cancelled, the notice
     * was not confirmed, or no job exists. Otherwise it returns OK_STATUS, even after a failed
     * install or a caught exception, which it logs itself.
     */
    final IStatus performUpdate(IProvisioningAgent agent,
                                           final Shell shell,
                                           final UISynchronize sync,
                                           final IWorkbench workbench,
                                           IProgressMonitor monitor,
                                           boolean reportErrors) {
        ProgressMonitorDialog dlg = null;

        try {
            ProvisioningSession session = new ProvisioningSession(agent);
            UpdateOperation operation = new UpdateOperation(session);
            // The return value is unused; the operation is configured in place.
            configureRepositories(operation);

            // check for updates
            IStatus status = null;
            SubMonitor subMonitor = null;
            if (monitor != null) {
                monitor.setTaskName(messages[17]);
                // The 200 ticks are split into two newChild(100) parts, one for resolving and one
                // for running the job.
                subMonitor = SubMonitor.convert(monitor, messages[11], 200);
                // resolveModal blocks until the update plan is computed; a null monitor means no
                // progress is reported.
                status = operation.resolveModal(subMonitor.newChild(100));
            } else
                status = operation.resolveModal(null);
            // Only the progress-dialog path tells the user there is nothing to update; the silent
            // path returns without a dialog.
            if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
                if (monitor != null)
                    showMessage(shell,
                            sync,
                            messages[2],
                            messages[5],
                            false);
                return Status.CANCEL_STATUS;
            } else if (monitor != null && monitor.isCanceled())
                return Status.CANCEL_STATUS;
            // Blocks until the notice closes and sets interactive, which the next line reads.
            showNotice(shell,
                    sync,
                    messages[12],
                    messages[15]
            );
            if (!interactive)
                return Status.CANCEL_STATUS;

            dlg = new ProgressMonitorDialog(null);
            // The silent path has no monitor yet, so the new dialog supplies one and its 100
            // ticks. The dialog is opened here and closed in the finally block.
            if (monitor == null) {               
                monitor = dlg.getProgressMonitor();
                monitor.setTaskName(messages[8]);
                dlg.open();
                subMonitor = SubMonitor.convert(monitor, messages[13], 100);
            }
            ProvisioningJob job = operation.getProvisioningJob(monitor);
            // A null job means the operation has nothing it can run; the user is told and the
            // method stops.
            if (job == null) {
                showMessage(shell,
                        sync,
                        messages[7],
                        messages[6],
                        true);
                return Status.CANCEL_STATUS;
            }

            // subMonitor is non-null in both paths: it comes either from the caller's monitor or
            // from the dialog created above.
            status = job.runModal(subMonitor.newChild(100));
            if (status.isOK()) {
                // The restart question is asked, and answered, on the UI thread before this method
                // goes on.
                sync.syncExec(new CheckForUpdatesHandler$3(this, shell, workbench));
                if (suppressErrors == 0)
                    return Status.OK_STATUS;
            }

            // Reached when the job status is not OK, or when it is OK and suppressErrors is
            // nonzero.
            showMessage(shell,
                    sync,
                    messages[9],
                    new StringBuilder(messages[16]).append(status.getMessage()).toString(),
                    true);

            // The message, exception and full toString of the status are logged after the error
            // dialog closes.
            logger.error(new StringBuilder(messages[10]).append(status.getMessage()).toString(), status.getException());
            logger.error(status.toString());
        } catch (Exception e) {
            // Catches any exception from the session, resolution or job. A dialog is shown only
            // when reportErrors is false, which is the asyncExec path.
            logger.error(new StringBuilder(messages[14]).append(e.getMessage()).toString(), e);
            if (!reportErrors) {
                showMessage(shell,
                        sync,
                        messages[3], 
                        new StringBuilder(messages[4]).append(e.getMessage()).toString(), 
                        true);
            }
        } finally {
            // Closes the dialog created above in either path, whether or not it was opened.
            if (dlg != null)
                dlg.close();
        }
        return Status.OK_STATUS;
    }

    /**
     * Blocks the caller until the user dismisses the dialog, because syncExec waits for the
     * runnable to finish on the UI thread.
     */
    private void showMessage(Shell shell, final UISynchronize sync, final String title, final String msg, final boolean error) {
        sync.syncExec(new CheckForUpdatesHandler$4(this, error, shell, title, msg));
    }

    private void showNotice(final Shell shell, final UISynchronize sync, final String title, final String msg) {
        // The dialog has a single OK button at index 0, so open returns 0 when it is pressed.
        sync.syncExec(new Runnable() {
            public void run() {
                final MessageDialog dialog = new MessageDialog(shell,
                        title,
                        null,
                        msg,
                        MessageDialog.INFORMATION,
                        new String[] {IDialogConstants.OK_LABEL },
                        0);
                interactive = dialog.open() == 0;
            }
        });
    }

    /**
     * Points both the artifact and the metadata repositories at the one URI, so no other site is
     * searched. If the URI does not parse, it returns null and leaves the operation unchanged.
     */
    private UpdateOperation configureRepositories(UpdateOperation operation) {
        URI uri = null;
        try {
            uri = new URI(repositoryUrl);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return null;
        }
        operation.getProvisioningContext().setArtifactRepositories(new URI[] {uri});
        operation.getProvisioningContext().setMetadataRepositories(new URI[] {uri});

        return operation;
    }
    
    /**
     * Dialog titles, bodies and log prefixes, used by index across the class. Each is built once,
     * at class load, by xorToChars and then xorDecode.
     */
    private static final String[] messages = new String[] {
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars("")),
            xorDecode(xorToChars(""))
    };

    /**
     * Input longer than one char comes back unchanged, as the fresh array from toCharArray.
     */
    private static char[] xorToChars(String source) {
        var arr = source.toCharArray();
        if (arr.length == 1) // single characters get an extra mask
            arr[0] ^= 0x54;
        return arr;
    }

    /**
     * Index i uses the key at position i mod 5 of its five keys, so index 6 is XORed with 22. The
     * array is changed in place and the result is interned.
     */
    private static String xorDecode(char[] source) {
        for (int i = 0; i < source.length; i++) {
            switch (i % 5) {
                case 0:
                    source[i] ^= 120;
                    break;
                case 1:
                    source[i] ^= 22;
                    break;
                case 2:
                    source[i] ^= 64;
                    break;
                case 3:
                    source[i] ^= 110;
                    break;
                default:
                    source[i] ^= 0x54;
            }
        }
        return new String(source).intern();
    }
}
