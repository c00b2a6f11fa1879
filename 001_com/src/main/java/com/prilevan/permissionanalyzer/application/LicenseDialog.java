/*
 * Builds a JFace dialog that shows the state of the license held by LicenseManager and lets the
 * user import, activate or deactivate it. createDialogArea lays out caption/value label pairs, and
 * createButtonsForButtonBar adds the action buttons and then calls refreshStatus. refreshStatus is
 * the one place that reads the license and fills every value label, status icon and button
 * visibility. Each action runs its work in a ProgressMonitorDialog, then shows errors in a message
 * box and logs them. All visible text comes from the static strings table, indexed by position.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.License;
import com.license4j.ValidationStatus;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mihalis.opal.titledSeparator.TitledSeparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseDialog extends AbstractInfoDialog {

	private static Logger logger = LoggerFactory.getLogger(LicenseDialog.class.getName());
	/**
	 * Button IDs passed to createButton and matched again in buttonPressed, so each of these
	 * values must stay distinct from the others and from IDialogConstants.CLOSE_ID.
	 */
	private static final int ACTION_IMPORT = 100;
	private static final int ACTION_ACTIVATE = 101;
	private static final int ACTION_DEACTIVATE = 103;

	/**
	 * Kept as fields because refreshStatus shows or hides them whenever the license state changes.
	 */
	private Button activateButton, deactivateButton;

	/**
	 * Holds all license detail rows so refreshStatus can hide the whole block at once when no
	 * license is loaded.
	 */
	private Composite licenseInfoGroup;
	private CLabel validationStatusLabel, activationStatusLabel;

	private Label activationIdLabel;
	private Label machineIdLabel;
	private Label quantityLabel;
	private Label expiryDateLabel;
	private Label registeredToLabel;
	private Label fullNameLabel;
	private Label companyLabel;
	private Label emailLabel;

	public LicenseDialog(Shell parent) {
		super(parent);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);

		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.LICENSE_16X16));
		newShell.setText(strings[49]);
		// Fixed size, so the layout widths below are tuned to fit inside 800 by 570 pixels.
		newShell.setSize(800, 570);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		final Composite mainContainer = (Composite) super.createHeader(parent, strings[9],
				ImageCache.getInstance().getImage(ImageKey.LICENSE_48X48));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setData(strings[3], strings[6]);

		// Two columns: a fixed-width caption on the left and the value label that refreshStatus
		// fills on the right.
		final GridLayout gl_top = new GridLayout(2, false);
		gl_top.marginTop = 10;
		gl_top.marginLeft = 7;
		gl_top.marginRight = 7;
		mainContainer.setLayout(gl_top);

		Label label = new Label(mainContainer, SWT.NONE);
		label.setText((String) strings[5]);
		GridData gd = new GridData();
		gd.widthHint = 190;
		gd.horizontalIndent = 5;
		label.setLayoutData(gd);

		validationStatusLabel = new CLabel(mainContainer, SWT.NONE);

		label = new Label(mainContainer, SWT.NONE);
		label.setText((String) strings[15]);
		gd = new GridData();
		gd.widthHint = 190;
		gd.horizontalIndent = 5;
		label.setLayoutData(gd);

		activationStatusLabel = new CLabel(mainContainer, SWT.NONE);

		// Spans both columns of the outer grid and has its own two-column grid, so its rows align
		// with each other rather than with the status rows above.
		licenseInfoGroup = new Composite(mainContainer, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		licenseInfoGroup.setLayoutData(gd);
		GridLayout gl_licenseInfoGroup = new GridLayout(2, false);
		gl_licenseInfoGroup.verticalSpacing = 8;
		licenseInfoGroup.setLayout(gl_licenseInfoGroup);

		label = new Label(licenseInfoGroup, SWT.NONE);
		label.setText((String) strings[10]);
		gd = new GridData();
		gd.widthHint = 195;
		label.setLayoutData(gd);

		activationIdLabel = new Label(licenseInfoGroup, SWT.NONE);

		label = new Label(licenseInfoGroup, SWT.NONE);
		label.setText((String) strings[16]);
		gd = new GridData();
		gd.widthHint = 195;
		label.setLayoutData(gd);

		machineIdLabel = new Label(licenseInfoGroup, SWT.NONE);

		label = new Label(licenseInfoGroup, SWT.NONE);
		label.setText((String) strings[4]);

		quantityLabel = new Label(licenseInfoGroup, SWT.NONE);

		label = new Label(licenseInfoGroup, SWT.NONE);
		label.setText((String) strings[11]);

		expiryDateLabel = new Label(licenseInfoGroup, SWT.NONE);

		TitledSeparator titledSeparator = new TitledSeparator(licenseInfoGroup, SWT.NONE);
		titledSeparator.setData(strings[0], strings[7]);
		titledSeparator.setText((String) strings[1]);
		titledSeparator.setImage(ImageCache.getInstance().getImage(ImageKey.REGISTRATION_24X24));
		titledSeparator.setSize(50, 800);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		gd.verticalIndent = 15;
		titledSeparator.setLayoutData(gd);

		Group registeredToGroup = new Group(licenseInfoGroup, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		registeredToGroup.setLayoutData(gd);
		registeredToGroup.setText((String) strings[8]);

		registeredToGroup.setLayout(new GridLayout(2, false));
		label = new Label(registeredToGroup, SWT.NONE);
		label.setText((String) strings[12]);
		gd = new GridData();
		gd.widthHint = 190;
		label.setLayoutData(gd);

		registeredToLabel = new Label(registeredToGroup, SWT.NONE);

		label = new Label(registeredToGroup, SWT.NONE);
		label.setText((String) strings[2]);

		fullNameLabel = new Label(registeredToGroup, SWT.NONE);

		label = new Label(registeredToGroup, SWT.NONE);
		label.setText((String) strings[14]);

		companyLabel = new Label(registeredToGroup, SWT.NONE);

		label = new Label(registeredToGroup, SWT.NONE);
		label.setText((String) strings[13]);

		emailLabel = new Label(registeredToGroup, SWT.NONE);

		return mainContainer;
	}

	/**
	 * Reads the license once into a local, which decides visibility, icons and detail text; the
	 * two status messages come from separate loadLicense calls. Each label is packed after setText
	 * so it resizes to its new text. When layoutFlag is nonzero, both status icons show the error
	 * image even for a valid, activated license.
	 */
	final void refreshStatus() {
		int b = layoutFlag;

		License license = LicenseManager.loadLicense();
		// With no license, the detail labels are not cleared; they keep any earlier text but are
		// hidden along with the group.
		licenseInfoGroup.setVisible(license != null);

		validationStatusLabel.setText(LicenseManager.getValidationStatusMessage(LicenseManager.loadLicense()));
		if ((license != null) && (license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID))) {
			validationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.VALID_16X16));
			if (b != 0) {
				validationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
			}
		} else {
			validationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
		}
		validationStatusLabel.pack(true);

		activationStatusLabel.setText(LicenseManager.getActivationStatusMessage(LicenseManager.loadLicense()));
		// Activation counts as fine either when it has been completed or when the license does not
		// require it.
		if ((license != null) && ((license.isActivationCompleted()) || (!license.isActivationRequired()))) {
			activationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.VALID_16X16));
			if (b != 0) {
				activationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
			}
		} else {
			activationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
		}
		activationStatusLabel.pack(true);

		if (license != null) {
			activationIdLabel.setText((String) String.valueOf(license.getLicenseText().getActivationID()));
			activationIdLabel.pack(true);

			machineIdLabel.setText((String) LicenseManager.getEditionName());
			machineIdLabel.pack(true);

			quantityLabel.setText((String) String.valueOf(license.getLicenseText().getLicenseQuantity()));
			quantityLabel.pack(true);

			Date date = license.getLicenseText().getLicenseExpireDate();
			SimpleDateFormat formatter = new SimpleDateFormat(strings[48]);
			// A null expiry date shows the fixed text strings[47] instead of a formatted date;
			// otherwise the date is formatted with the pattern in strings[48].
			expiryDateLabel.setText((String) (date != null ? formatter.format(date) : strings[47]));
			expiryDateLabel.pack(true);

			registeredToLabel.setText((String) license.getLicenseText().getUserRegisteredTo());
			registeredToLabel.pack(true);

			fullNameLabel.setText((String) license.getLicenseText().getUserFullName());
			fullNameLabel.pack(true);

			// Company and e-mail fall back to an empty string when null.
			companyLabel.setText((String) (license.getLicenseText().getUserCompany() != null
					? license.getLicenseText().getUserCompany() : ""));
			companyLabel.pack(true);

			emailLabel.setText(
					(String) (license.getLicenseText().getUserEMail() != null ? license.getLicenseText().getUserEMail()
							: ""));
			emailLabel.pack(true);

		}

		// Activate is offered only for a valid license that still needs activation. Example:
		// valid, required, not completed gives true; once completed it becomes false.
		boolean bv = (license != null) && (license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID))
				&& (!license.isActivationCompleted()) && (license.isActivationRequired());
		activateButton.setVisible(bv);

		// Deactivate is offered only for a valid license whose activation is completed. Because
		// this test needs isActivationCompleted true and the activate test needs it false, the two
		// buttons are never visible together.
		boolean bv2 = (license != null) && (license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID))
				&& (license.isActivationCompleted());
		deactivateButton.setVisible(bv2);

	}

	/**
	 * manualActivation is passed through to LicenseImportTask; activate calls this with true after
	 * the user has handled the manual request, and the Import button calls it with false.
	 */
	private void importLicense(boolean manualActivation) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

		FileDialog fd = new FileDialog(getShell(), SWT.OPEN);
		fd.setFilterNames(new String[] { (String) strings[43] });
		fd.setFilterExtensions(new String[] { (String) strings[42] });
		// open returns null when the user cancels the file chooser, in which case nothing is
		// imported.
		String licensePath = fd.open();
		if (licensePath != null) {
			try {
				// Runs the task on a forked thread with no cancel button while the progress dialog
				// blocks the UI; any exception from the task arrives wrapped in
				// InvocationTargetException.
				dialog.run(true, false, new LicenseImportTask(this, licensePath, manualActivation));
			} catch (final InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), (String) strings[46],
						(String) new StringBuilder(strings[45]).append(e.getMessage()).toString());
				logger.error((String) strings[44], e);
			}
		}
	}

	final void activate() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// YES starts online activation through ActivationTask; NO starts the manual flow below;
		// any other answer does nothing.
		int i = MessageDialogs.askYesNo((String) strings[36], (String) strings[34]);
		
		if (i == IDialogConstants.YES_ID) {
			try {
				dialog.run(true, false, new ActivationTask(this));
			} catch (final InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), (String) strings[38],
						(String) new StringBuilder(strings[35]).append(e.getMessage()).toString());
				logger.error((String) strings[33], e);
				if (layoutFlag == 0) {
					return;
				}
			}
		}
		if (i == IDialogConstants.NO_ID) {
			// Needs a loaded license; the Activate button is only visible in that case.
			String requestString = LicenseManager.loadLicense().getManualActivationRequestString();
			DetailsDialog dialog2 = new DetailsDialog(getShell(), (String) strings[41],
					(String) strings[37], requestString, (String) strings[40], null);
			dialog2.open();

			// Only when the user confirms is the file chooser opened, so the response file can be
			// imported with manual activation.
			boolean isOkPressed = MessageDialog.openConfirm(getShell(), (String) strings[32],
					(String) strings[39]);
			if (isOkPressed) {
				importLicense(true);
			}
		}
	}

	private void deactivate() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// YES runs DeactivationTask; NO removes the license locally and hands the user a manual
		// deactivation request.
		int i = MessageDialogs.askYesNo((String) strings[20], (String) strings[22]);
		if (i == IDialogConstants.YES_ID) {
			try {
				dialog.run(true, false, new DeactivationTask(this));
			} catch (final InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), (String) strings[27],
						(String) new StringBuilder(strings[18]).append(e.getMessage()).toString());
				logger.error((String) strings[17], e);
				if (layoutFlag == 0) {
					return;
				}
			}
		}
		if (i == IDialogConstants.NO_ID) {
			try {
				// If deleting the file fails, the method stops here, so the request string is not
				// shown and the license is not reset.
				LicenseManager.deleteLicenseFile();
			} catch (IOException e) {
				MessageDialogs.showMessage(MessageDialog.ERROR, (String) strings[25],
						(String) new StringBuilder(strings[26]).append(e.getMessage()).toString());
				return;
			}
			MessageDialog.openInformation(getShell(), (String) strings[23], (String) strings[21]);

			DetailsDialog dialog2 = new DetailsDialog(getShell(), (String) strings[24], (String) strings[19],
					LicenseManager.loadLicense().getManualDeactivationRequestString());
			dialog2.open();

			// Resetting and then refreshing updates the labels and buttons to the state without a
			// license.
			LicenseManager.resetLicense(true);
			refreshStatus();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// createButton adds one column to this layout per button, but the spacer is a plain
		// Composite, so the column count is raised by hand to keep everything in one row.
		final GridLayout gl = (GridLayout) parent.getLayout();
		// Unequal columns let the spacer take the spare width, pushing Activate, Import and Close
		// to the right while Deactivate stays on the left.
		gl.makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

		deactivateButton = createButton(parent, ACTION_DEACTIVATE, strings[28], false);
		GridData gd = (GridData) deactivateButton.getLayoutData();
		gd.widthHint = 150;

		Composite spacerComposite = new Composite(parent, SWT.NONE);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 10;
		spacerComposite.setLayoutData(gd);
		gl.numColumns++;

		activateButton = createButton(parent, ACTION_ACTIVATE, strings[29], false);
		gd = (GridData) activateButton.getLayoutData();
		gd.widthHint = 150;

		final Button importButton = createButton(parent, ACTION_IMPORT, strings[30], false);
		gd = (GridData) importButton.getLayoutData();
		gd.widthHint = 150;

		createButton(parent, IDialogConstants.CLOSE_ID, strings[31], true);

		// Called here rather than in createDialogArea because it sets the visibility of the
		// Activate and Deactivate buttons, which exist only after this point.
		refreshStatus();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Separate if tests suffice because the IDs are distinct, so at most one branch runs per
		// press.
		if (buttonId == ACTION_IMPORT) {
			importLicense(false);
		}
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		}
		if (buttonId == ACTION_ACTIVATE) {
			activate();
		}
		if (buttonId == ACTION_DEACTIVATE) {
			deactivate();
		}

	}

	/**
	 * Every UI text, date pattern and log message above is read from this table by index, so the
	 * order of entries must match those indexes.
	 */
	private static final String[] strings;
	static {
		strings = new String[] { xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")), xorDecode(toCharBuffer("")),
				xorDecode(toCharBuffer("")) };
	}

	/**
	 * A one-character input has that character XORed with 27 before xorDecode applies its own
	 * mask, so its first character is changed twice (27, then 22). Longer inputs pass through
	 * unchanged.
	 */
	private static char[] toCharBuffer(String string) {
		char[] chars = string.toCharArray();
		if (chars.length == 1) {
			char c = chars[0];
			c = (char) (c ^ (char) 27);
			chars[0] = c;
		}
		return chars;
	}

	// Decodes an encoded string by XOR-ing each char with a repeating five-value key.
	private static String xorDecode(char[] cbuf) {
		// The mask depends only on the position modulo 5, so index 0 uses 22, index 4 uses 27, and
		// index 5 wraps back to 22. The array is changed in place.
		for (int i = 0, len = cbuf.length; i < len; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 22;
				break;
			case 1:
				mask = 42;
				break;
			case 2:
				mask = 116;
				break;
			case 3:
				mask = 56;
				break;
			default:
				mask = 27;
				break;
			}
			char c = cbuf[i];
			c = (char) (c ^ mask);
			cbuf[i] = c;
		}
		// intern returns the pooled instance, so equal decoded entries share one String object.
		return new String(cbuf).intern();
	}
}
