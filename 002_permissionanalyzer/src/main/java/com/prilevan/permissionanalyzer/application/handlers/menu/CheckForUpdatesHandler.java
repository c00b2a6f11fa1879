/*
 * Checks for and installs p2 updates from one repository URI read from a system property, either
 * in the foreground under a progress dialog or in the background on the display thread. execute
 * picks the route from the optional silent-mode parameter, and both routes end in runUpdateCheck.
 * runUpdateCheck resolves an UpdateOperation, asks the user to confirm through a dialog that sets
 * the static updatesFound flag, runs the provisioning job and then offers a workbench restart. The
 * static fields updatesFound and failureCount are shared by every instance and steer that flow,
 * and every user-facing text is built by decodeString(xorChars(...)) when the class loads.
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
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CheckForUpdatesHandler {
	private static final Logger log = LoggerFactory.getLogger(CheckForUpdatesHandler.class.getName());
	/**
	 * Both the property key and its default are built by decodeString, and configureRepositories
	 * parses the value as a URI.
	 */
	private static final String updateUri = System.getProperty(decodeString(xorChars("")), decodeString(xorChars("")));
	/**
	 * Only showMessageAsync writes this, storing the confirm dialog's answer, and runUpdateCheck
	 * reads it straight afterwards; because it is static, the value survives from one check to the
	 * next.
	 */
	static boolean updatesFound = false;
	/**
	 * Nothing in this class changes it, yet it decides whether an interrupted foreground check
	 * falls back to the background check and whether a successful install returns early.
	 */
	public static int failureCount = 0;

	/**
	 * Eighteen entries, indices 0 to 17, read by execute and runUpdateCheck.
	 */
	private static final String messages[] = { decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars(""))
	};

	/**
	 * When silentMode is null, the license is checked and the update check runs in a forked,
	 * cancelable progress dialog, and the method returns afterwards; any non-null value goes
	 * straight to the background check.
	 */
	@Execute
	public void execute(final IProvisioningAgent agent, final Shell shell, final UISynchronize sync, final IWorkbench workbench, 
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.checkforupdates.param.silentmode") String silentMode) {

		if ( silentMode == null ) {
			try {
				LicenseManager.checkLicense();
				ProgressMonitorDialog pmd = new ProgressMonitorDialog(null);
				// fork=true runs the runnable on a worker thread, which is why runUpdateCheck
				// sends all dialogs through sync.syncExec; cancelable=true lets a cancel reach the
				// isCanceled test in runUpdateCheck.
				pmd.run(true, true, new IRunnableWithProgress() {
					@Override public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						monitor.setTaskName("");
						monitor.beginTask( "", 100);
						runUpdateCheck( agent, shell, sync, workbench, monitor, false);
						monitor.done();
					}
				});
				return;
			} catch (InvocationTargetException eite ) {
				MessageDialog.openError(shell, messages[16], eite.getMessage());
				eite.printStackTrace();
				return;
			} catch (InterruptedException ie ) {
				MessageDialog.openError(shell, messages[17], ie.getMessage());
				ie.printStackTrace();
				// an interrupted check only falls back to the background check while failureCount is non-zero
				if ( CheckForUpdatesHandler.failureCount == 0 )
					return;
			}
		}
		// asyncExec queues the check on the UI thread and returns at once; the null monitor sends
		// runUpdateCheck down its branch that opens its own dialog.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				runUpdateCheck( agent, shell, sync, workbench, null, false );
			}
		});
	}

	/**
	 * Returns CANCEL_STATUS when there is nothing to update, the user cancels or declines, or no
	 * job is produced, and OK_STATUS otherwise, including after a failed job or a caught
	 * exception.
	 */
	final IStatus runUpdateCheck(final IProvisioningAgent agent, final Shell shell, final UISynchronize sync
			, final IWorkbench workbench, IProgressMonitor monitor, final boolean showErrors) {
		ProgressMonitorDialog pmd = null;
		try {
			final ProvisioningSession session = new ProvisioningSession(agent);
			final UpdateOperation operation = new UpdateOperation(session);
			// The return value is ignored, so if the URI fails to parse, the operation goes on
			// without the repositories being set here.
			configureRepositories( operation );
			IStatus status = null;
			SubMonitor sub = null;
			if (monitor != null) {
				monitor.setTaskName(messages[15]);
				// A budget of 200 ticks: resolving uses the first 100, and the job run uses the
				// second 100 through sub.newChild(100).
				sub = SubMonitor.convert(monitor, messages[1], 200);
				status = operation.resolveModal(sub.newChild(100));
			} else {
				status = operation.resolveModal(null);
			}
			// Only a foreground check (non-null monitor) shows the "nothing to update" message; a
			// background check returns without telling the user.
			if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
				if ( monitor != null ) 
					showMessage(shell, sync, messages[0], messages[3], false);
				return Status.CANCEL_STATUS;
			}
			if ((monitor != null) && monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}else {
				// Blocks until the user answers, and leaves the answer in updatesFound.
				showMessageAsync( shell, sync, messages[9], messages[12]);
				if (updatesFound == false) {
					return Status.CANCEL_STATUS;
				}
			}
			
			// A dialog is created on every path that reaches this line but opened only on the
			// background path; the finally block closes it in both cases.
			pmd = new ProgressMonitorDialog(null);
			if (monitor == null) {
				monitor = pmd.getProgressMonitor();
				monitor.setTaskName(messages[6]);
				pmd.open();
				sub = SubMonitor.convert(monitor, messages[8], 100);
			}
			final ProvisioningJob provisioningJob = operation.getProvisioningJob(monitor);
			if (provisioningJob == null) {
				showMessage(shell, sync, messages[2], messages[4], true); 
				return Status.CANCEL_STATUS;
			}
			// sub is non-null here because it was set either at the resolve step or in the branch
			// just above.
			IStatus jobStatus = provisioningJob.runModal(sub.newChild(100));
			// If the job completed successfully, ask to restart
			if (jobStatus.isOK()) {

				// syncExec waits for the user's answer; a yes restarts the workbench.
				sync.syncExec(new Runnable() {
					private static final String[] texts = new String[] { 
							decodeString(xorChars("")), decodeString(xorChars("")) };  // question,title
					@Override 
					public void run() {						
						if ( MessageDialog.openQuestion(shell, texts[1], texts[0]) )  workbench.restart(); 
					}
					// Same scheme as the outer class's helpers but with its own constants.
					private static char[] xorChars(String s) {
						char p[] = s.toCharArray();
						if ( p.length == 1 )  p[0] = (char) (p[0] ^ 0x27);
						return p;
					}
					private static String decodeString( char[] p ) {
						int z;
						for( int i=0,j=(z=p.length); i<j; i++, j=z ) {
							switch (i % 5) {
							case 0:
								p[i] = (char) (p[i] ^ 'p');
								break;
							case 1:
								p[i] = (char) (p[i] ^ '\'');
								break;
							case 2:
								p[i] = (char) (p[i] ^ 'O');
								break;
							case 3:
								p[i] = (char) (p[i] ^ '=');
								break;
							default:
								p[i] = (char) (p[i] ^ '\'');
								break;
							}
						}
						return new String(p).intern();
					}
				});
				// When failureCount is non-zero, a successful install falls through to the error
				// dialog and the log entries below.
				if ( failureCount == 0 )
					return Status.OK_STATUS;
			}
			showMessage(shell, sync, messages[13], messages[14] + jobStatus.getMessage(), true);
			log.error(messages[10] + jobStatus.getMessage(), jobStatus.getException() );
			log.error(jobStatus.toString());
		} catch (Exception e) {
			log.error(messages[11] + e.getMessage(), e);
			if ( showErrors == false )
				showMessage(shell, sync, messages[5], messages[7] + e.getMessage(), true);
		} finally {
			// Runs on every exit after the dialog is created, including the early returns.
			if (pmd != null)
				pmd.close();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Uses syncExec, so it can be called from the progress dialog's worker thread and waits until
	 * the dialog closes.
	 */
	private void showMessage( final Shell shell, final UISynchronize sync, final String title, final String text, final boolean errorFlag) {
		sync.syncExec( new Runnable() {
			@Override public void run() {			
				if ( errorFlag == true )
					MessageDialog.openError(shell, title, text);
				else
					MessageDialog.openInformation(shell, title, text);
			}
		});
	}

	/**
	 * Uses syncExec rather than asyncExec, so updatesFound is already set when runUpdateCheck
	 * reads it.
	 */
	private void showMessageAsync( final Shell shell, final UISynchronize sync, final String title, final String text) {
		sync.syncExec( new Runnable() {
			@Override public void run() {			
				updatesFound = MessageDialog.openConfirm(shell, title, text);
			}
		});
	}

	/**
	 * Points both the artifact and the metadata repositories at the single URI; on a parse error
	 * it prints the stack trace and returns null without touching the operation.
	 */
	private UpdateOperation configureRepositories(UpdateOperation operation) {
		URI uri = null;
		try {
			uri = new URI(updateUri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
			return null;
		}
		operation.getProvisioningContext().setArtifactRepositories(new URI[] { uri });  
		operation.getProvisioningContext().setMetadataRepositories(new URI[] { uri });
		return operation;
	}

	/**
	 * Changes the input only when it is exactly one character, by XOR with a fixed value; a longer
	 * string just becomes a char array.
	 */
	private static char[] xorChars(String s) {
		char p[] = s.toCharArray();
		if ( p.length == 1 )  p[0] = (char) (p[0] ^ 0xe);
		return p;
	}

	/**
	 * XORs each character in place with one of five constants chosen by index mod 5, for example
	 * index 7 gives 7 % 5 = 2 and XOR 86, then interns the result. j is reset to the length on
	 * every pass, so the loop is a plain walk from 0 to length minus 1.
	 */
	private static String decodeString( char[] p ) {
		int z;
		for( int i=0,j=(z=p.length); i<j; i++, j=z ) {
			switch (i % 5) {
			case 0:
				p[i] = (char) (p[i] ^ 9);
				break;
			case 1:
				p[i] = (char) (p[i] ^ 109);
				break;
			case 2:
				p[i] = (char) (p[i] ^ 86);
				break;
			case 3:
				p[i] = (char) (p[i] ^ 98);
				break;
			default:
				p[i] = (char) (p[i] ^ 14);
				break;
			}
		}
		return new String(p).intern();
	}

}
