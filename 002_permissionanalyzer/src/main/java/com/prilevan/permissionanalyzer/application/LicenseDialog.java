/*
 * Shows a license dialog that reports whether the current license is valid and activated, lists
 * its details, and lets the user import a license file, activate or deactivate. createDialogArea
 * builds the status and detail labels, and createButtonsForButtonBar adds the buttons and then
 * fills everything through updateLicenseStatus, which reads the license fresh from LicenseManager
 * on each call. buttonPressed sends each button to importLicenseFile, activateLicense or
 * deactivateLicense. Long-running work runs in a ProgressMonitorDialog through task objects that
 * receive this dialog. All visible text and the date pattern come by index from the static
 * encodedStrings array.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.License;
import com.license4j.ValidationStatus;
import com.prilevan.permissionanalyzer.application.util.ExpiringLicense;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mihalis.opal.titledSeparator.TitledSeparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseDialog extends ImageMessageDialog {
	/**
	 * Used only to log failures from the progress runs in import, activation and deactivation.
	 */
	private static Logger logger = LoggerFactory.getLogger(LicenseDialog.class.getName());

	/**
	 * These ids are handed to createButton and matched in buttonPressed by separate if tests, so
	 * they must differ from each other and from IDialogConstants.CLOSE_ID.
	 */
	private static final int IMPORT_BUTTON_ID = 100;
	private static final int ACTIVATE_BUTTON_ID = 101;
	private static final int DEACTIVATE_BUTTON_ID = 103;

	/**
	 * Assigned in createButtonsForButtonBar and shown or hidden by updateLicenseStatus, so they
	 * are null until the button bar exists.
	 */
	private Button activateButton;
	private Button deactivateButton;
	/**
	 * Hidden while no license is loaded, which also hides every detail label inside it.
	 */
	private Composite licenseInfoComposite;

	/**
	 * CLabel is used so each status row can show an icon next to its text.
	 */
	private CLabel validationStatusLabel;
	private CLabel activationStatusLabel;
	/**
	 * Filled only when a license exists, so while none is loaded they keep their previous text
	 * behind the hidden composite.
	 */
	private Label activationIdLabel;
	private Label machineIdLabel;
	private Label quantityLabel;
	private Label expireDateLabel;
	private Label registeredToLabel;
	private Label fullNameLabel;
	private Label companyLabel;
	private Label emailLabel;

	public LicenseDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		// The icon and title are set on the shell, and a fixed 800 by 570 size is applied after
		// the superclass has configured it.
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.LICENSE_16X16));
		newShell.setText(encodedStrings[31]);
		newShell.setSize(800, 570);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The header from the superclass returns the content composite, and every row below is
		// added to it in a two-column grid of caption and value.
		Composite composite = (Composite) super.createHeader(parent, encodedStrings[44],
				ImageCache.getInstance().getImage(ImageKey.LICENSE_48X48));

		// INHERIT_DEFAULT makes child widgets take the parent's background unless they set their
		// own.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setData(encodedStrings[46], encodedStrings[35]);
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);

		// Validation status row
		Label statusLabel = new Label(composite, SWT.NONE);
		statusLabel.setText(encodedStrings[43]);
		GridData statusLabelGridData = new GridData();
		statusLabelGridData.widthHint = 190;
		statusLabelGridData.horizontalIndent = 5;
		statusLabel.setLayoutData(statusLabelGridData);
		// Created without text or image; updateLicenseStatus fills both once the buttons exist.
		validationStatusLabel = new CLabel(composite, SWT.NONE);

		// Activation status row
		Label activationLabel = new Label(composite, SWT.NONE);
		activationLabel.setText(encodedStrings[47]);
		GridData activationLabelGridData = new GridData();
		activationLabelGridData.widthHint = 190;
		activationLabelGridData.horizontalIndent = 5;
		activationLabel.setLayoutData(activationLabelGridData);
		activationStatusLabel = new CLabel(composite, SWT.NONE);

		// License info composite
		licenseInfoComposite = new Composite(composite, SWT.NONE);
		GridData licenseInfoCompositeGridData = new GridData(GridData.FILL_HORIZONTAL);
		licenseInfoCompositeGridData.horizontalSpan = 2;
		licenseInfoComposite.setLayoutData(licenseInfoCompositeGridData);
		GridLayout licenseInfoCompositeLayout = new GridLayout(2, false);
		licenseInfoCompositeLayout.verticalSpacing = 8;
		licenseInfoComposite.setLayout(licenseInfoCompositeLayout);

		Label activationIdLabelCaption = new Label(licenseInfoComposite, SWT.NONE);
		activationIdLabelCaption.setText(encodedStrings[41]);
		GridData activationIdLabelCaptionGridData = new GridData();
		activationIdLabelCaptionGridData.widthHint = 195;
		activationIdLabelCaption.setLayoutData(activationIdLabelCaptionGridData);
		activationIdLabel = new Label(licenseInfoComposite, SWT.NONE);

		Label machineIdLabelCaption = new Label(licenseInfoComposite, SWT.NONE);
		machineIdLabelCaption.setText(encodedStrings[38]);
		GridData machineIdLabelCaptionGridData = new GridData();
		machineIdLabelCaptionGridData.widthHint = 195;
		machineIdLabelCaption.setLayoutData(machineIdLabelCaptionGridData);
		machineIdLabel = new Label(licenseInfoComposite, SWT.NONE);

		// The quantity and expiry captions have no width hint, but they share the first grid
		// column with the 195-wide captions above them and so line up.
		Label quantityLabelCaption = new Label(licenseInfoComposite, SWT.NONE);
		quantityLabelCaption.setText(encodedStrings[36]);
		quantityLabel = new Label(licenseInfoComposite, SWT.NONE);

		Label expireDateCaptionLabel = new Label(licenseInfoComposite, SWT.NONE);
		expireDateCaptionLabel.setText(encodedStrings[45]);
		expireDateLabel = new Label(licenseInfoComposite, SWT.NONE);

		// The separator and group below each span both inner columns, so they sit under the detail
		// rows at full width.
		TitledSeparator separator = new TitledSeparator(licenseInfoComposite, SWT.NONE);
		separator.setData(encodedStrings[37], encodedStrings[32]);
		separator.setText(encodedStrings[40]);
		separator.setImage(ImageCache.getInstance().getImage(ImageKey.REGISTRATION_24X24));
		separator.setSize(50, 800);
		GridData separatorGridData = new GridData(GridData.FILL_HORIZONTAL);
		separatorGridData.horizontalSpan = 2;
		separatorGridData.verticalIndent = 15;
		separator.setLayoutData(separatorGridData);

		Group group = new Group(licenseInfoComposite, SWT.NONE);
		GridData groupGridData = new GridData(GridData.FILL_HORIZONTAL);
		groupGridData.horizontalSpan = 2;
		group.setLayoutData(groupGridData);
		group.setText(encodedStrings[48]);
		group.setLayout(new GridLayout(2, false));

		Label registeredToLabelCaption = new Label(group, SWT.NONE);
		registeredToLabelCaption.setText(encodedStrings[42]);
		GridData registeredToLabelCaptionGridData = new GridData();
		registeredToLabelCaptionGridData.widthHint = 190;
		registeredToLabelCaption.setLayoutData(registeredToLabelCaptionGridData);
		registeredToLabel = new Label(group, SWT.NONE);

		Label nameLabelCaption = new Label(group, SWT.NONE);
		nameLabelCaption.setText(encodedStrings[34]);
		fullNameLabel = new Label(group, SWT.NONE);

		Label companyLabelCaption = new Label(group, SWT.NONE);
		companyLabelCaption.setText(encodedStrings[33]);
		companyLabel = new Label(group, SWT.NONE);

		Label emailLabelCaption = new Label(group, SWT.NONE);
		emailLabelCaption.setText(encodedStrings[39]);
		emailLabel = new Label(group, SWT.NONE);
		return composite;
	}

	/**
	 * A null license hides the details, shows error icons on both status rows, leaves the detail
	 * labels untouched and hides both action buttons. It must run only after
	 * createButtonsForButtonBar, since it reads both button fields.
	 */
	final void updateLicenseStatus() {
		License license = LicenseManager.getLicense();

		licenseInfoComposite.setVisible(license != null);
		// describeValidation is called even with a null license, so LicenseManager supplies the
		// text for the no-license case.
		validationStatusLabel.setText(LicenseManager.describeValidation(license));

		if (license != null && license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
			validationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.VALID_16X16));

			if (ImageMessageDialog.interactive) {
				validationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
			}
		} else {
			validationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
		}

		// pack(true) resizes the label to its new text and image; without it the label keeps its
		// old size and longer text can be cut off.
		validationStatusLabel.pack(true);
		activationStatusLabel.setText(LicenseManager.describeActivation(license));

		// Activation counts as satisfied when it is completed or when the license does not need
		// it.
		if (license != null && (license.isActivationCompleted() || !license.isActivationRequired())) {
			activationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.VALID_16X16));

			if (ImageMessageDialog.interactive) {
				activationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
			}
		} else {
			activationStatusLabel.setImage(ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16));
		}
		activationStatusLabel.pack(true);

		if (license != null) {
			activationIdLabel.setText(String.valueOf(license.getLicenseText().getActivationID()));
			activationIdLabel.pack(true);
			machineIdLabel.setText(LicenseManager.getMachineId());
			machineIdLabel.pack(true);
			quantityLabel.setText(String.valueOf(license.getLicenseText().getLicenseQuantity()));
			quantityLabel.pack(true);

			Date date = license.getLicenseText().getLicenseExpireDate();
			// The formatter is built on each call from the pattern held in the string array.
			SimpleDateFormat sdf = new SimpleDateFormat(encodedStrings[30]);

			// A license with no expiry date shows a fixed fallback text in place of a formatted
			// date.
			String dateStr = date != null ? sdf.format(date) : encodedStrings[29];
			expireDateLabel.setText(dateStr);
			expireDateLabel.pack(true);
			registeredToLabel.setText(license.getLicenseText().getUserRegisteredTo());
			registeredToLabel.pack(true);
			fullNameLabel.setText(license.getLicenseText().getUserFullName());
			fullNameLabel.pack(true);
			// Company and email fall back to an empty string because SWT Label.setText rejects
			// null.
			companyLabel
					.setText(license.getLicenseText().getUserCompany() != null ? license.getLicenseText().getUserCompany() : "");
			companyLabel.pack(true);
			emailLabel
					.setText(license.getLicenseText().getUserEMail() != null ? license.getLicenseText().getUserEMail() : "");
			emailLabel.pack(true);
		}
		// Activate appears only for a valid license that needs activation and is not yet
		// activated, while Deactivate needs a valid, activated license. Both tests depend on
		// isActivationCompleted with opposite values, so at most one of the two buttons is
		// visible.
		activateButton.setVisible(license != null && license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)
				&& !license.isActivationCompleted() && license.isActivationRequired());
		deactivateButton.setVisible(license != null && license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)
				&& license.isActivationCompleted());
	}

	/**
	 * isUpdate is passed through to ActionHandler; the Import button passes false and the manual
	 * activation path passes true.
	 */
	private void importLicenseFile(boolean isUpdate) {
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());
		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);
		fileDialog.setFilterNames(new String[] { encodedStrings[56] });
		fileDialog.setFilterExtensions(new String[] { encodedStrings[53] });
		String pathToFile = fileDialog.open();

		// A cancelled file dialog returns null, and nothing is imported.
		if (pathToFile == null) {
			return;
		}

		try {
			// fork=true runs the handler off the UI thread and cancelable=false hides the cancel
			// button; an exception thrown inside the runnable arrives wrapped in
			// InvocationTargetException.
			progressDialog.run(true, false, new ActionHandler(this,pathToFile, isUpdate));
		} catch (InvocationTargetException | InterruptedException e) {
			MessageDialog.openError(getShell(), encodedStrings[54], encodedStrings[55] + e.getMessage());
			logger.error(encodedStrings[57], e);
		}
	}

	/**
	 * An ExpiringLicense first tries online activation: an IOException shows an error and stops,
	 * while success shows a message, marks the license activated and runs OwnerActionRunnable. The
	 * yes/no prompt follows only when the interactive flag is set; other license types go straight
	 * to it. Yes runs ActivateLicenseTask, No starts manual activation, and any other answer does
	 * nothing.
	 */
	final void activateLicense() {
		boolean interactive = ImageMessageDialog.interactive;
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());

		// instanceof is false for a null license, so a missing license skips the online step.
		if (LicenseManager.getLicense() instanceof ExpiringLicense) {
			try {
				LicenseManager.activateOnline();
			} catch (IOException e) {
				UserDialogs.showMessage(SWT.ICON_ERROR, encodedStrings[27], encodedStrings[24] + e.getMessage());
				return;
			}
			UserDialogs.showMessage(SWT.ICON_INFORMATION, encodedStrings[22], encodedStrings[19]);
			LicenseManager.setActivated(true);
			OwnerActionRunnable runnable = new OwnerActionRunnable(this);
			// syncExec blocks until the runnable has finished on the UI thread.
			Display.getDefault().syncExec(runnable);

			if (!interactive) {
				return;
			}
		}

		int result = UserDialogs.askYesNo(encodedStrings[16], encodedStrings[25]);

		if (result == IDialogConstants.YES_ID) {
			try {
				progressDialog.run(true, false, new ActivateLicenseTask(this));
			} catch (InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), encodedStrings[28], encodedStrings[23] + e.getMessage());
				logger.error(encodedStrings[18], e);

				if (!interactive) {
					return;
				}
			}
		}

		// The manual path shows the license's activation request string in a text dialog, then
		// offers to import the reply file as an update.
		if (result == IDialogConstants.NO_ID) {
			MessageTextDialog dialog = new MessageTextDialog(getShell(), encodedStrings[15],
					encodedStrings[21], LicenseManager.getLicense().getManualActivationRequestString(),
					encodedStrings[26], null);
			dialog.open();

			if (MessageDialog.openConfirm(getShell(), encodedStrings[20], encodedStrings[17])) {
				importLicenseFile(true);
			}
		}
	}

	/**
	 * Follows the same order as activateLicense: online deactivation for an ExpiringLicense, and
	 * then, when the interactive flag is set or for other license types, a yes/no choice between
	 * DeactivateLicenseTask and a manual path.
	 */
	private void deactivateLicense() {
		boolean interactive = ImageMessageDialog.interactive;
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(getShell());

		if (LicenseManager.getLicense() instanceof ExpiringLicense) {
			try {
				LicenseManager.deactivateOnline();
			} catch (IOException e) {
				UserDialogs.showMessage(SWT.ICON_ERROR, encodedStrings[0], encodedStrings[9] + e.getMessage());
				return;
			}
			UserDialogs.showMessage(SWT.ICON_INFORMATION, encodedStrings[8], encodedStrings[5]);
			LicenseManager.setActivated(true);
			OwnerRefreshRunnable runnable = new OwnerRefreshRunnable(this);
			Display.getDefault().syncExec(runnable);

			if (!interactive) {
				return;
			}
		}

		int result = UserDialogs.askYesNo(encodedStrings[10], encodedStrings[3]);

		if (result == IDialogConstants.YES_ID) {
			try {
				progressDialog.run(true, false, new DeactivateLicenseTask(this));
			} catch (InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), encodedStrings[4], encodedStrings[11] + e.getMessage());
				logger.error(encodedStrings[1], e);

				if (!interactive) {
					return;
				}
			}
		}

		// The manual path calls deactivateOnline again, stops with an error if it throws
		// IOException, then shows the manual deactivation request string, records the state
		// through setActivated and refreshes the dialog directly.
		if (result == IDialogConstants.NO_ID) {
			try {
				LicenseManager.deactivateOnline();
			} catch (IOException e) {
				UserDialogs.showMessage(SWT.ICON_ERROR, encodedStrings[12], encodedStrings[2] + e.getMessage());
				return;
			}
			MessageDialog.openInformation(getShell(), encodedStrings[7], encodedStrings[13]);
			MessageTextDialog textDialog = new MessageTextDialog(getShell(), encodedStrings[6],
					encodedStrings[14], LicenseManager.getLicense().getManualDeactivationRequestString());
			textDialog.open();
			LicenseManager.setActivated(true);
			updateLicenseStatus();
		}
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		// Created first so Deactivate sits alone at the left edge of the bar.
		deactivateButton = createButton(parent, DEACTIVATE_BUTTON_ID, encodedStrings[52], false);
		((GridData) deactivateButton.getLayoutData()).widthHint = 150;
		// The filler takes the spare width and pushes Activate, Import and Close to the right
		// edge.
		Composite filler = new Composite(parent, SWT.NONE);
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 10;
		filler.setLayoutData(gridData);
		((GridLayout) parent.getLayout()).numColumns++;
		activateButton = createButton(parent, ACTIVATE_BUTTON_ID, encodedStrings[51], false);
		((GridData) activateButton.getLayoutData()).widthHint = 150;
		Button button = createButton(parent, IMPORT_BUTTON_ID, encodedStrings[49], false);
		((GridData) button.getLayoutData()).widthHint = 150;
		createButton(parent, IDialogConstants.CLOSE_ID, encodedStrings[50], true);
		// JFace builds the dialog area before the button bar, so this is the first point at which
		// every label and button that updateLicenseStatus touches exists.
		updateLicenseStatus();
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The superclass handler is not called; CLOSE_ID is neither OK nor Cancel, so the dialog
		// closes itself explicitly.
		if (buttonId == IMPORT_BUTTON_ID) {
			importLicenseFile(false);
		}
		if (buttonId == IDialogConstants.CLOSE_ID) {
			close();
		}
		if (buttonId == ACTIVATE_BUTTON_ID) {
			activateLicense();
		}
		if (buttonId == DEACTIVATE_BUTTON_ID) {
			deactivateLicense();
		}
	}

	/**
	 * Built once during class initialization, and every piece of text the dialog shows is read
	 * from it by fixed index, so reordering entries changes which text appears where.
	 */
	private static final String[] encodedStrings = new String[] { decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")), decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")),
			decodeString(toKeyChars("")) };
	
	private static char[] toKeyChars(String str) {
        // toCharArray returns a new array, so the in-place XOR here and in decodeString never
        // touches the argument string.
        final char[] keyChars = str.toCharArray();
        // A one-character input gets an extra XOR with 116 here, before decodeString XORs it again
        // with the key for index 0, which is 98. Longer inputs pass through unchanged, and an
        // empty input gives an empty array.
        if (keyChars.length == 1) {
            keyChars[0] ^= 116;
        }
        return keyChars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(final char[] keyChars) {
        int n2;
        int n3;
        // The update clause applies the XOR after the body has chosen n2 and n3, so each character
        // is changed in place once per pass.
        for (int length = keyChars.length, i = 0; i < length; keyChars[n2] = (char)(keyChars[n2] ^ n3), ++i) {
            n2 = i;
            // The key depends on the position modulo 5; for example, index 7 gives 7 % 5 = 2 and
            // uses 59, and index 10 gives 0 and uses 98.
            switch (i % 5) {
                case 0: {
                    n3 = 98;
                    break;
                }
                case 1: {
                    n3 = 34;
                    break;
                }
                case 2: {
                    n3 = 59;
                    break;
                }
                case 3: {
                    n3 = 30;
                    break;
                }
                // Only remainder 4 reaches the default case.
                default: {
                    n3 = 116;
                    break;
                }
            }
        }
        // intern returns the pooled instance, so equal results share one String object.
        return new String(keyChars).intern();
    }
}
