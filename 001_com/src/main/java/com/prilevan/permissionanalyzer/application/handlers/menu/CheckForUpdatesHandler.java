/*
 * Checks one p2 repository for updates to the running application, asks the user to confirm,
 * installs them and offers a restart. checkForUpdates either runs runUpdate on a worker thread
 * inside a cancellable progress dialog, or, when the silent-mode parameter is present, queues it
 * on the UI thread with no monitor. runUpdate resolves an UpdateOperation against the location set
 * by configureRepositories, then builds and runs the provisioning job. Dialogs go through
 * showMessage and showConfirm, which run on the UI thread through UISynchronize. The confirm
 * answer reaches runUpdate only through the static userConfirmed field, so showConfirm must finish
 * before that field is read.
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
	
	private final static Logger logger = LoggerFactory.getLogger(CheckForUpdatesHandler.class.getName());
	
	/**
	 * Built once at class initialization; callers pick entries by position (0 to 17), so
	 * reordering entries changes which text each dialog or log line shows.
	 */
	private final static String[] messages = {
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars("")),
			xorDecode(toChars(""))
			};
	
	private final static String updateUrlKey = xorDecode(toChars(""));

	private final static String updateUrlDefault = xorDecode(toChars(""));

	// an emptied key names no system property (System.getProperty refuses it): the default applies
	private final static String updateUrl = updateUrlKey.isEmpty() ? updateUrlDefault
			: System.getProperty(updateUrlKey, updateUrlDefault);
	
	/**
	 * Written by showConfirm's UI runnable and read by runUpdate right after syncExec returns;
	 * being static, it is shared by every handler instance.
	 */
	static boolean userConfirmed;

	/**
	 * When true, an interrupted interactive run falls through to the silent run, a successful
	 * install still shows the result dialog, and showMessage follows an error dialog with an
	 * information dialog.
	 */
	public static boolean showAfterError;

	// opaque flag read by ResetPerspectiveHandler and SaveReportHandler; stays false
	public static boolean state;

	// opaque counters read by the inheritance-change classes of the other parts; stay 0
	public static int suppressErrors;

	public static int errorCount;

	@Execute
	public void checkForUpdates(final IProvisioningAgent agent, final Shell shell, final UISynchronize sync, final IWorkbench workbench, 
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.checkforupdates.param.silentmode") String silentmode) {
		// A null parameter means the command ran without silent mode, so runUpdate runs forked and
		// cancellable under a progress dialog.
		if (silentmode == null){
			try {
				LicenseManager.startUsageReporter();
				new ProgressMonitorDialog(null).run(true, true, new IRunnableWithProgress() {
					public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						runUpdate(agent, shell, sync, workbench, monitor, false );
					}
				});
				// Returning here keeps the interactive path from also queuing the silent run
				// below.
				return;
			} catch (InvocationTargetException e) {
				MessageDialog.openError(shell, messages[0], e.getMessage());	
				e.printStackTrace();
				return;
			} catch (InterruptedException e) {
				MessageDialog.openError(shell, messages[1], e.getMessage());
				e.printStackTrace();
				if (!showAfterError) {
					return;
				}
			}
		}
		// The silent run passes a null monitor and silentmode true, so resolution shows no
		// progress and exceptions are only logged.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				runUpdate(agent, shell, sync, workbench, null, true);
			}
		});
	}
	
	/**
	 * Returns CANCEL_STATUS when nothing needs updating, the user cancels or declines, or no job
	 * is built; otherwise it returns OK_STATUS, including after a failure that was logged and
	 * shown.
	 */
	final IStatus runUpdate(final IProvisioningAgent agent, final Shell shell, final UISynchronize sync, final IWorkbench workbench,IProgressMonitor monitor, boolean silentmode) {
		ProgressMonitorDialog dialog = null;
		try {
			
			ProvisioningSession session = new ProvisioningSession(agent);
			UpdateOperation operation = new UpdateOperation(session);
			
			configureRepositories(operation);
			IStatus status;
			SubMonitor sub = null;
			// With a caller monitor the work is split into 200 ticks: resolution takes 100 here
			// and runModal takes the other 100 later.
			if (monitor != null) {
				monitor.setTaskName(messages[16]);
				sub = SubMonitor.convert(monitor,messages[3], 200);
				status = operation.resolveModal(sub.newChild(100));
			} else
				status = operation.resolveModal(null);
			// In silent mode, having no update available is not reported at all.
			if (status.getCode() == UpdateOperation.STATUS_NOTHING_TO_UPDATE) {
				if (monitor != null)
					showMessage(shell, sync, messages[15], 
								messages[9], false); 
				return Status.CANCEL_STATUS;
			}
			// Cancellation is checked only after resolution and before the confirm dialog.
			if(monitor != null && monitor.isCanceled())
				return Status.CANCEL_STATUS;
			showConfirm(shell, sync, messages[2],
							messages[7]);
			if (!userConfirmed) 
				return Status.CANCEL_STATUS;
			// The dialog is created on both paths but opened only on the silent path; the finally
			// block closes it either way.
			dialog = new ProgressMonitorDialog(null);
			if (monitor == null) {
				monitor = dialog.getProgressMonitor();
				monitor.setTaskName(messages[10]);
				dialog.open();
				// The silent path gets 100 ticks, all used by runModal.
				sub = SubMonitor.convert(monitor, messages[17], 100);
			}
			ProvisioningJob provisioningJob = operation.getProvisioningJob(monitor);
			// A null job means resolution produced nothing that can be installed, which is
			// reported as an error.
			if (provisioningJob == null) {
				showMessage(shell, sync, messages[6],
								messages[14], 
								true); 
				return Status.CANCEL_STATUS;
			}
			IStatus updateStatus = provisioningJob.runModal(sub.newChild(100));
			if (updateStatus.isOK()) {
				// Asks on the UI thread and restarts the workbench only when the user answers yes.
				sync.syncExec(new Runnable() {
					// Entry 1 is the dialog title and entry 0 the question; both are decoded when
					// the runnable is created.
					private final String[] restartMessages = {
							decodePrompt(toPromptChars("")),
							decodePrompt(toPromptChars(""))
							};
					
					@Override
					public void run() {
						if (MessageDialog.openQuestion(shell, restartMessages[1], 
								restartMessages[0])) {
							workbench.restart();
						}
					}
					
					// Prepares an obfuscated literal of the restart prompt for decoding
					private char[] toPromptChars(String s) {
						char[] chars = s.toCharArray();
						// A one-character input gets an extra XOR with 0x60, so with the first key
						// value 121 (0x79) it ends up XORed with 0x19.
						if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x60);
						return chars;
					}
					
					// Decodes an obfuscated literal of the restart prompt
					private String decodePrompt(char[] s) {
						// The key value is chosen by index modulo 5, for example index 7 gives 2,
						// so XOR 102; the array is changed in place before the interned String is
						// built.
						for (int i = 0, n = s.length; i < n; ++i) {
							switch (i % 5) {
								case 0: s[i] = (char)(s[i] ^ 121);break;
								case 1: s[i] = (char)(s[i] ^ 95);break;
								case 2: s[i] = (char)(s[i] ^ 102);break;
								case 3: s[i] = (char)(s[i] ^ 124);break;
								default: s[i] = (char)(s[i] ^ 96);break;
							}
						}
						return new String(s).intern();
					}
						
				});
				if (!showAfterError) {
					return Status.OK_STATUS;
				}
			}
			// Reached when the job status is not OK, or after a success when showAfterError is
			// set.
			showMessage(shell, sync, messages[13], 
					messages[8] + updateStatus.getMessage(),
					true);
			logger.error(messages[11] + updateStatus.getMessage(),updateStatus.getException());
			logger.error(updateStatus.toString());
	
			
		} catch (Exception e) {
			// Every exception is logged; the dialog is left out only for silent runs.
			logger.error(messages[5] + e.getMessage(),e);
			// Do not show message for silent mode
			if (!silentmode) {
				showMessage(shell, sync, messages[12], 
						messages[4] + e.getMessage(),
						true);
			}
		}finally {
			if (dialog != null) {
				dialog.close();
			}
		}	
		return Status.OK_STATUS;
	}

	/**
	 * syncExec blocks the calling thread until the dialog is dismissed, so messages appear in call
	 * order.
	 */
	private void showMessage(final Shell shell, final UISynchronize sync, final String title, final String msg, final boolean error) {
		sync.syncExec(new Runnable() {
			@Override
			public void run() {
				if (error) {
					MessageDialog.openError(shell, title, msg);
					if (!showAfterError) {
						return;
					}
				}
				MessageDialog.openInformation(shell, title, msg);	
			}
		});
	}	
	
	private void showConfirm(final Shell shell, final UISynchronize sync, final String title, final String msg) {
		sync.syncExec(new Runnable() {
			@Override
			public void run() {
				userConfirmed =  MessageDialog.openConfirm(shell, title, msg);
			}
		});
	}	
	
	/**
	 * Uses the one URI as both artifact and metadata repository; when the syntax is bad it prints
	 * the trace and returns null without touching the context, and runUpdate ignores the return
	 * value.
	 */
	private UpdateOperation configureRepositories(UpdateOperation operation) {
		URI uri = null;
		try {
			uri = new URI(updateUrl);
		} catch (URISyntaxException exception) {
			exception.printStackTrace();
			return null;
		}
		operation.getProvisioningContext().setArtifactRepositories(
				new URI[] { uri });
		operation.getProvisioningContext().setMetadataRepositories(
				new URI[] { uri });
		return operation;
	}
	
	// Prepares an obfuscated literal for decoding
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Since index 0 is later XORed with 10, a one-character input ends up XORed with 0x7F
		// (0x75 ^ 10).
		if (chars.length == 1) chars[0] = (char)(chars[0] ^ 0x75);
		return chars;
	}
	
	// Decodes an obfuscated literal with a repeating five-value XOR key
	private static String xorDecode(char[] s) {
		// Index 6 gives 6 % 5 = 1, so XOR 6; the array is decoded in place.
		for (int i = 0, n = s.length; i < n; ++i) {
			switch (i % 5) {
				case 0: s[i] = (char)(s[i] ^ 10);break;
				case 1: s[i] = (char)(s[i] ^ 6);break;
				case 2: s[i] = (char)(s[i] ^ 108);break;
				case 3: s[i] = (char)(s[i] ^ 50);break;
				default: s[i] = (char)(s[i] ^ 117);break;
			}
		}
		return new String(s).intern();
	}
}
