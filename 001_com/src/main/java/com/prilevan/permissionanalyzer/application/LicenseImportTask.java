/*
 * Reads a licence key file, validates its text and, only if the status is valid, writes that text
 * over the program's licence file. Then it resets the loaded licence, reports success and
 * refreshes the status of the licence dialog. Each failure (read, validation or write) shows an
 * error message and ends the run before any later step.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.License;
import com.license4j.ValidationStatus;
import com.license4j.util.FileUtils;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Imports a licence key file (or, after a manual activation, the activation response): the key is validated first and
 * only a valid key replaces the licence file.
 */
class LicenseImportTask implements IRunnableWithProgress {

	private static final Logger logger = LoggerFactory.getLogger(LicenseImportTask.class);

	private static final String TASK_NAME = "Importing licence key";
	private static final String ERROR_TITLE = "Licence import";
	private static final String READ_ERROR = "The licence file could not be read: ";
	private static final String WRITE_ERROR = "The licence file could not be stored: ";
	private static final String INVALID_KEY = "The licence key was refused: ";
	private static final String IMPORTED = "The licence key was imported.";
	private static final String ACTIVATION_IMPORTED = "The activation response was imported.";

	/**
	 * The dialog whose status is refreshed on the UI thread after a successful import.
	 */
	final LicenseDialog licenseDialog;
	private final String licensePath;
	private final boolean manualActivation;

	LicenseImportTask(final LicenseDialog licenseDialog, final String licensePath, final boolean manualActivation) {
		this.licenseDialog = licenseDialog;
		this.licensePath = licensePath;
		this.manualActivation = manualActivation;
	}

	@Override
	public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// The work amount is unknown, so the progress bar shows no percentage.
		monitor.beginTask(TASK_NAME, IProgressMonitor.UNKNOWN);
		final String licenseText;
		try {
			// A read failure is logged with the source path, while the message shows only the
			// exception text.
			licenseText = FileUtils.readFile(licensePath);
		} catch (final IOException e) {
			logger.error(READ_ERROR + licensePath, e);
			MessageDialogs.showMessage(SWT.ICON_ERROR, ERROR_TITLE, READ_ERROR + e.getMessage());
			return;
		}
		final License license = LicenseManager.validateLicenseText(licenseText);
		// A null license counts as refused, like any status other than valid, so nothing is
		// written.
		if (license == null || !license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
			MessageDialogs.showMessage(SWT.ICON_ERROR, ERROR_TITLE,
					INVALID_KEY + LicenseManager.getValidationStatusMessage(license));
			return;
		}
		try {
			// The text goes to the program's licence file path, not back to licensePath, so the
			// imported file can sit anywhere.
			FileUtils.writeFile(LicenseManager.licenseFilePath, licenseText);
		} catch (final IOException e) {
			logger.error(WRITE_ERROR + LicenseManager.licenseFilePath, e);
			MessageDialogs.showMessage(SWT.ICON_ERROR, ERROR_TITLE, WRITE_ERROR + e.getMessage());
			return;
		}
		// The reset comes only after the new file is written, so it sees the new key.
		LicenseManager.resetLicense(true);
		// The same title is used for the error and success messages; only the text tells a key
		// from an activation response.
		MessageDialogs.showMessage(SWT.ICON_INFORMATION, ERROR_TITLE, manualActivation ? ACTIVATION_IMPORTED : IMPORTED);
		// syncExec waits until the dialog's status is refreshed on the UI thread before the task
		// ends.
		Display.getDefault().syncExec(licenseDialog::refreshStatus);
	}
}
