/*
 * Wires the application into the Eclipse E4 workbench start-up, with lifecycle hooks that check a
 * master password, load settings, open the database and then adjust the model for licensing and
 * command-line work. The workbench calls initialize before any window opens, and
 * configureLicenseUi later while it builds the model. configureLicenseUi may schedule SWT timer
 * tasks that retry once a second until the scan-results or file part can be reached. The static
 * restartCount and the instance retryCount are shared by these steps and change which branches
 * run.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.ScanResultsPart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.CommandLineOptions;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Date;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.internal.workbench.swt.PartRenderingEngine;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.lifecycle.PreSave;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessAdditions;
import org.eclipse.e4.ui.workbench.lifecycle.ProcessRemovals;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class E4LifeCycle {

	/**
	 * Set once in the static block below from the command-line flags; when true, initialize exits
	 * instead of showing the password dialog.
	 */
	public static boolean developmentMode = false;
	/**
	 * One retry budget shared by both scheduled runnables, so scan retries and file-view retries
	 * count against the same limit.
	 */
	int retryCount = 0;
	/**
	 * Only incremented in scheduleFileView when DBObject.flag is set; initialize exits when it is
	 * non-zero, and configureLicenseUi checks it before returning early after a scan.
	 */
	public static int restartCount = 0;

	static {
		developmentMode = CommandLineOptions.hasScanMode() || CommandLineOptions.hasInputFiles();
	}

	/**
	 * Static fields initialise in textual order, so the logger and lookupStrings are ready before
	 * the workbench calls any lifecycle method.
	 */
	static Logger logger = LoggerFactory.getLogger(E4LifeCycle.class.getName());

	@PostContextCreate
	public void initialize(IEclipseContext workbenchContext, Display display) {

		// anything that is to be done PRIOR to opening of windows. Useful for
		// initialising stuff in the context

		AppSettings appSettings = AppSettings.getInstance();

		logger.info(lookupStrings[18] + Activator.getBundleContext().getBundle().getVersion().toString());
		logger.info(lookupStrings[13] + LicenseManager.getLicensee());
		logger.info(lookupStrings[19] + LicenseManager.getProductName(LicenseManager.getLicense()));
		logger.info(lookupStrings[17] + LicenseManager.getLicenseHash(LicenseManager.getLicense()));
		logger.info(lookupStrings[16] + CommandLineOptions.describeFlags());

		// Runtime.maxMemory is in bytes, so dividing twice by 1024 logs mebibytes, e.g. 2147483648
		// bytes logs as 2048.
		long memory = Runtime.getRuntime().maxMemory();

		logger.info(lookupStrings[11] + (memory / 1024 / 1024) + "");

		// capture master password
		if (appSettings.getNodeValue() != null) {
			// A master password is only demanded when a stored hash exists; with none, start-up
			// goes straight to loading settings.
			if (CommandLineOptions.getInputPath() != null) {
				try {
					// The input-path option value is hashed and compared with the stored node
					// value; the plain value becomes the master password only on a match.
					boolean passwordMatches = CipherHelper.hashPassword(CommandLineOptions.getInputPath()).equals(AppSettings.getInstance().getNodeValue());
					if (passwordMatches)
						AppSettings.getInstance().setMasterPassword(CommandLineOptions.getInputPath());
					// Exits even after a successful match whenever restartCount is non-zero.
					if (!passwordMatches || restartCount != 0) {
						logger.error(lookupStrings[8]);
						System.exit(0);
					}
				} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
					logger.error(lookupStrings[14] + e.getMessage(), e);
					// Returning here skips appSettings.load, the database connection and
					// Member.initialize.
					return;
				}
			} else if (!developmentMode) {

				// The dialog is created, then two context values are set and styling is
				// initialised for its display, and only then is it opened.
				Shell shell = new Shell(0);
				PasswordDialog passwordDialog = new PasswordDialog(shell);
				passwordDialog.create();

				String firstValue = lookupStrings[9];
				workbenchContext.set(lookupStrings[20], firstValue);

				String secondValue = lookupStrings[10];
				workbenchContext.set(lookupStrings[15], secondValue);

				PartRenderingEngine.initializeStyling(shell.getDisplay(), workbenchContext);

				int r = passwordDialog.open();

				// Any result other than OK ends the process before settings or the database are
				// touched.
				if (r != Dialog.OK)
					System.exit(0);
			} else {
				// no password given and no dialog can be shown
				logger.error(lookupStrings[21]);
				System.exit(0);
			}
		}

		// Runs only after the password step has passed or been skipped.
		appSettings.load();

		// initialise database connection
		try {
			DBUtil.openConnection();
		} catch (DBException e1) {
			// A failed connection is reported to the user but start-up continues, so
			// enableEncryption and Member.initialize still run.
			UserDialogs.showMessage(1, lookupStrings[12], lookupStrings[7] + e1.getMessage());
		}

		DBUtil.enableEncryption();

		Member.initialize();

	}

	@PreSave
	public void saveState(IEclipseContext workbenchContext) {

		// anything to be done just before saving of state. Useful for capturing
		// user inputs on external software into context

	}

	@ProcessAdditions
	public void configureLicenseUi(MApplication app, EModelService modelService, EPartService partService) {

		// anything to be done to the model - add/remove contributions, add
		// shared elements etc

		MWindow window = (MWindow) modelService.find(lookupStrings[0], app);
		// The window label gets the licensee name appended.
		window.setLabel(lookupStrings[2] + LicenseManager.getLicensee());

		if (LicenseManager.getLicense() != null) {
			// show license expiration warning
			int daysToExpire = LicenseManager.getLicense().getLicenseText().getLicenseExpireDaysRemaining(new Date());

			String msg = "";

			// Only 2 to 14 remaining days build a count message, e.g. 7 days gives the prefix, 7
			// and the suffix; 15 or more, or negative counts, build none.
			if (daysToExpire > 1 && daysToExpire < 15) {
				msg = lookupStrings[3] + daysToExpire + lookupStrings[1];
				logger.warn(msg);
				if (restartCount != 0)
					DBObject.flag = !DBObject.flag;
			} else if (daysToExpire == 1) {
				msg = lookupStrings[4];
				logger.warn(msg);
			} else if (daysToExpire == 0) {
				msg = lookupStrings[5];
				logger.error(msg);
			}

			// The dialog appears only when one of the branches above built a message.
			if (msg.length() > 0)
				UserDialogs.showMessage(4, lookupStrings[6], msg);

		}

		// Applied after the expiry checks whether or not a license exists.
		LicenseManager.applyLicense();

		// run scan on start-up if parameter was provided
		if (CommandLineOptions.hasScanMode()) {
			scheduleScanResults(app, modelService, partService);
			// On a first start in scan mode the file view is not scheduled, even if input files
			// were given.
			if (restartCount == 0)
				return;
		}

		if (CommandLineOptions.hasInputFiles())
			// run requested reports if input files were provided
			scheduleFileView(app, modelService, partService);
	}

	@ProcessRemovals
	public void clearState(IEclipseContext workbenchContext) {

		// anything to be done to the model after it has been loaded - cleanup
		// etc

	}

	final void scheduleScanResults(final MApplication app, final EModelService modelService, final EPartService partService) {
		// The task runs once after 1000 ms on the UI thread; a retry schedules a fresh task rather
		// than repeating this one.
		Display.getDefault().timerExec(1000, new Runnable() {

			private final String[] strings = { decode(prepare("")), decode(prepare("")), decode(prepare("")) };

			@Override
			public void run() {
				try {
					ApplicationUtil.setWaitCursor();

					// Switches to the scan-results perspective before the part is looked up.
					MPerspective scanResultsPerspective = (MPerspective) modelService.find(strings[2], app);
					partService.switchPerspective(scanResultsPerspective);

					ApplicationUtil.setArrowCursor();

					// If the part is not found yet, the null access or cast below throws and leads
					// to a retry.
					MPart scanResultsPart = partService.findPart(strings[0]);

					ScanResultsPart part = (ScanResultsPart) scanResultsPart.getObject();

					// A part with no object yet ends the task without a scan and without a retry.
					if (part != null)
						part.startScan();

				} catch (Exception ex) {

					// retry until the workbench is ready, giving up after 60 attempts
					if (retryCount > 60) {
						logger.error(strings[1], ex);
					} else {
						// Failures at counts 0 to 60 reschedule, so the 62nd failure is logged and
						// retrying stops, about a minute after the first attempt.
						retryCount++;
						scheduleScanResults(app, modelService, partService);
					}
				}
			}

			private char[] prepare(String s) {
				char[] chars = s.toCharArray();
				// Only a one-character input is changed before decoding; longer or empty inputs
				// pass through unchanged.
				if (chars.length == 1) {
					chars[0] ^= 0x28;
				}
				return chars;
			}

			private String decode(char[] chars) {
				// Each character is XORed with a key picked by its index modulo 5, so indexes 0, 5
				// and 10 share the same key.
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
					case 0:
						key = 8;
						break;
					case 1:
						key = 1;
						break;
					case 2:
						key = 1;
						break;
					case 3:
						key = 59;
						break;
					default:
						key = 40;
						break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
	}

	final void scheduleFileView(final MApplication app, final EModelService modelService, final EPartService partService) {
		// Increments the static restartCount whenever DBObject.flag is set at scheduling time,
		// including on every retry.
		if (DBObject.flag)
			restartCount++;
		Display.getDefault().timerExec(1000, new Runnable() {

			private final String[] strings = { decode(prepare("")), decode(prepare("")) };

			@Override
			public void run() {
				try {
					// create report(s)

					IWorkbench w = null;
					MPart photosPart = partService.findPart(strings[1]);
					// The part lookup or cast throws until the workbench has the part ready, which
					// sends control to the retry branch.
					FilePart editor = (FilePart) photosPart.getObject();
					if (editor != null)
						w = editor.getWorkbench();
					// Called with a null workbench when the part has no object yet.
					ReportExporter.runReportsForWorkbench(w);

				} catch (Exception ex) {

					// retry until the workbench is ready, giving up after 60 attempts
					if (retryCount > 60) {
						logger.error(strings[0], ex);
					} else {
						retryCount++;
						scheduleFileView(app, modelService, partService);
					}
				}
			}

			private char[] prepare(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x22;
				}
				return chars;
			}

			private String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
					case 0:
						key = 31;
						break;
					case 1:
						key = 11;
						break;
					case 2:
						key = 61;
						break;
					case 3:
						key = 96;
						break;
					default:
						key = 34;
						break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}
		});
	}

	/**
	 * Same shape as the runnable helpers but with its own keys; used only to build lookupStrings.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x50;
		}
		return chars;
	}

	/**
	 * XORs characters in place by index modulo 5 and interns the result, so equal outputs share
	 * one String instance.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 126;
				break;
			case 1:
				key = 82;
				break;
			case 2:
				key = 32;
				break;
			case 3:
				key = 25;
				break;
			default:
				key = 80;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Indexes into this array are fixed across initialize and configureLicenseUi, so reordering
	 * entries changes every message and model ID those methods use.
	 */
	private static final String[] lookupStrings = { decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
			decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
	};
} // End E4LifeCycle
