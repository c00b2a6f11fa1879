/*
 * Builds and drives a license management dialog that shows whether the current license is valid
 * and activated, lists its details, and offers import, activate, deactivate and close buttons. All
 * visible text comes from the encodedStrings table, which is built once at class load by running
 * each literal through toXorChars and then decryptString. createDialogArea builds the labels and
 * createButtonsForButtonBar builds the buttons; JFace calls them in that order, and only then does
 * updateLicenseInfo run, reading the license from LicenseManager to fill the labels and decide
 * which buttons and sections are visible. The action methods run ImportTask, ActivateLicenseTask
 * or DeactivateLicenseTask inside a ProgressMonitorDialog, passing this dialog to each task, and
 * report any failure in an error box and the log.
 */
package com.prilevan.permissionanalyzer.application;

import com.license4j.License;
import com.license4j.ValidationStatus;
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
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.mihalis.opal.titledSeparator.TitledSeparator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LicenseDialog extends HeaderDialogBase {

	private static Logger logger = LoggerFactory.getLogger(LicenseDialog.class.getName());
	/**
	 * Every entry is computed once during class initialization, and all code reads entries only by
	 * fixed index, so inserting, removing or reordering entries shifts the text of every later
	 * index.
	 */
	private static final String[] encodedStrings = { decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")) };

	// Buttons
	private static final int IMPORT_BUTTON_ID = 100;
	/**
	 * buttonPressed compares against these IDs and CLOSE_ID with separate ifs, so they must all
	 * stay distinct or one click would run two actions.
	 */
	private static final int ACTIVATE_BUTTON_ID = 101;
	private static final int DEACTIVATE_BUTTON_ID = 103;

	/**
	 * Created in createButtonsForButtonBar; updateLicenseInfo sets its visibility, so it must
	 * exist before that method first runs.
	 */
	private Button activateButton;
	private Button deactivateButton;
	/**
	 * Holds every detail row, including the registration group, so updateLicenseInfo can hide them
	 * all at once when no license is loaded.
	 */
	private Composite infoComposite;

	// Labels

	private CLabel validationStatusLabel;
	/**
	 * This and the labels below are only created here and filled later by updateLicenseInfo; until
	 * then they are blank.
	 */
	private CLabel activationStatusLabel;
	private Label activationIdLabel;
	private Label productLabel;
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
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getDescriptor(ImageKey.LICENSE_16X16));
		newShell.setText((encodedStrings[0]));
		// A fixed size is set rather than computed from the content, so added rows may be clipped.
		newShell.setSize(800, 570);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The base class builds the header with the 48x48 image and returns the composite that
		// holds the form below it.
		Composite area = (Composite) super.createHeader(parent, encodedStrings[9],
				ImageCache.getInstance().getDescriptor(ImageKey.LICENSE_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		parent.setData((encodedStrings[16]), (encodedStrings[19]));

		// Two columns of unequal width: a caption on the left and its value on the right.
		final GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		area.setLayout(layout);

		Label l1 = new Label(area, SWT.NONE);
		l1.setText((encodedStrings[10]));

		GridData d = new GridData();
		// The 190-pixel width plus the 5-pixel indent gives the same 195-pixel caption width used
		// for the rows inside infoComposite.
		d.widthHint = 190;
		d.horizontalIndent = 5;
		l1.setLayoutData(d);
		validationStatusLabel = new CLabel(area, SWT.NONE);

		l1 = new Label(area, SWT.NONE);
		l1.setText((encodedStrings[8]));

		d = new GridData();
		d.widthHint = 190;
		d.horizontalIndent = 5;
		l1.setLayoutData(d);
		activationStatusLabel = new CLabel(area, SWT.NONE);

		// Spans both columns of the outer grid so its own two-column grid can use the full width.
		infoComposite = new Composite(area, SWT.NONE);
		d = new GridData(GridData.FILL_HORIZONTAL);
		d.horizontalSpan = 2;
		infoComposite.setLayoutData(d);

		GridLayout gl = new GridLayout(2, false);
		gl.verticalSpacing = 8;
		infoComposite.setLayout(gl);

		l1 = new Label(infoComposite, SWT.NONE);
		l1.setText((encodedStrings[22]));

		d = new GridData();
		d.widthHint = 195;
		l1.setLayoutData(d);
		activationIdLabel = new Label(infoComposite, SWT.NONE);

		l1 = new Label(infoComposite, SWT.NONE);
		l1.setText((encodedStrings[17]));

		d = new GridData();
		d.widthHint = 195;
		l1.setLayoutData(d);
		productLabel = new Label(infoComposite, SWT.NONE);

		l1 = new Label(infoComposite, SWT.NONE);
		l1.setText((encodedStrings[14]));
		// No width hint is needed here; the GridLayout column takes the widest caption already set
		// above.
		quantityLabel = new Label(infoComposite, SWT.NONE);

		l1 = new Label(infoComposite, SWT.NONE);
		l1.setText((encodedStrings[12]));
		expireDateLabel = new Label(infoComposite, SWT.NONE);

		// Divides the product rows from the registration group; it spans both columns and has 15
		// pixels of space above.
		final TitledSeparator separator = new TitledSeparator(infoComposite, SWT.NONE);
		separator.setData((encodedStrings[18]), (encodedStrings[15]));
		separator.setText((encodedStrings[23]));
		separator.setImage(ImageCache.getInstance().getDescriptor(ImageKey.REGISTRATION_24X24));
		separator.setSize(50, 800);

		d = new GridData(GridData.FILL_HORIZONTAL);
		d.horizontalSpan = 2;
		d.verticalIndent = 15;
		separator.setLayoutData(d);

		// The group gets its own two-column grid, so its caption widths are set separately with a
		// 190-pixel hint.
		Group g = new Group(infoComposite, SWT.NONE);
		d = new GridData(GridData.FILL_HORIZONTAL);
		d.horizontalSpan = 2;
		g.setLayoutData(d);
		g.setText(((encodedStrings[21])));
		g.setLayout(new GridLayout(2, false));

		l1 = new Label(g, SWT.NONE);
		l1.setText((encodedStrings[11]));

		d = new GridData();
		d.widthHint = 190;
		l1.setLayoutData(d);
		registeredToLabel = new Label(g, SWT.NONE);

		l1 = new Label(g, SWT.NONE);
		l1.setText((encodedStrings[7]));
		fullNameLabel = new Label(g, SWT.NONE);

		l1 = new Label(g, SWT.NONE);
		l1.setText((encodedStrings[13]));
		companyLabel = new Label(g, SWT.NONE);

		l1 = new Label(g, SWT.NONE);
		l1.setText((encodedStrings[20]));
		emailLabel = new Label(g, SWT.NONE);

		return area;
	}

	/**
	 * Each label gets pack(true) after its text changes so it resizes to fit. When no license is
	 * loaded, the detail labels keep their previous text but stay hidden along with infoComposite.
	 */
	final void updateLicenseInfo() {
		int mode = HeaderDialogBase.compactMode;
		License license = LicenseManager.loadLicense();

		// A null license means none is loaded; the status labels below still show the messages
		// LicenseManager returns for that case.
		infoComposite.setVisible(license != null);

		validationStatusLabel.setText(LicenseManager.getValidationStatusMessage(LicenseManager.loadLicense()));
		if (license != null && license.getValidationStatus().equals(ValidationStatus.LICENSE_VALID)) {
			validationStatusLabel.setImage(ImageCache.getInstance().getDescriptor(ImageKey.VALID_16X16));
			if (mode != 0) {
				validationStatusLabel
						.setImage(ImageCache.getInstance().getDescriptor(ImageKey.STATUS_ERROR_16X16));
			}
		} else {
			validationStatusLabel.setImage(ImageCache.getInstance().getDescriptor(ImageKey.STATUS_ERROR_16X16));
		}
		validationStatusLabel.pack(true);

		activationStatusLabel.setText(LicenseManager.getActivationStatusMessage(LicenseManager.loadLicense()));
		// Activation counts as fine either when it has been completed or when the license does not
		// need it.
		if (license != null && (license.isActivationCompleted() || !license.isActivationRequired())) {
			activationStatusLabel.setImage(ImageCache.getInstance().getDescriptor(ImageKey.VALID_16X16));
			if (mode != 0) {
				activationStatusLabel
						.setImage(ImageCache.getInstance().getDescriptor(ImageKey.STATUS_ERROR_16X16));
			}
		} else {
			activationStatusLabel.setImage(ImageCache.getInstance().getDescriptor(ImageKey.STATUS_ERROR_16X16));
		}
		activationStatusLabel.pack(true);

		// Detail fields are read only for a loaded license, because each one comes from
		// license.getLicenseText().
		if (license != null) {
			activationIdLabel.setText(String.valueOf(license.getLicenseText().getActivationID()));
			activationIdLabel.pack(true);

			productLabel.setText(LicenseManager.getEditionName());
			productLabel.pack(true);

			quantityLabel.setText(String.valueOf(license.getLicenseText().getLicenseQuantity()));
			quantityLabel.pack(true);

			Date expiresDate = license.getLicenseText().getLicenseExpireDate();
			// The date pattern and the text shown for a license with no expiry date both come from
			// the string table.
			SimpleDateFormat sdf = new SimpleDateFormat((encodedStrings[2]));
			expireDateLabel.setText(expiresDate != null ? sdf.format(expiresDate) : (encodedStrings[1]));
			expireDateLabel.pack(true);

			registeredToLabel.setText(license.getLicenseText().getUserRegisteredTo());
			registeredToLabel.pack(true);

			fullNameLabel.setText(license.getLicenseText().getUserFullName());
			fullNameLabel.pack(true);

			String company = license.getLicenseText().getUserCompany();
			// A null company is shown as an empty string because an SWT Label does not accept null
			// text; the email below is handled the same way.
			String text = company != null ? license.getLicenseText().getUserCompany() : "";
			companyLabel.setText(text);
			companyLabel.pack(true);

			String email = license.getLicenseText().getUserEMail();
			String text2 = email != null ? (license.getLicenseText().getUserEMail()) : "";
			emailLabel.setText(text2);
			emailLabel.pack(true);
		}

		// The two buttons never show together: activate needs activation to be incomplete,
		// deactivate needs it complete. For example, a valid license that needs activation and is
		// not yet activated shows only activate.
		activateButton.setVisible(license != null && license.getValidationStatus().equals(
				ValidationStatus.LICENSE_VALID)
				&& !license.isActivationCompleted() && license.isActivationRequired());
		deactivateButton.setVisible(license != null && license.getValidationStatus().equals(
				ValidationStatus.LICENSE_VALID)
				&& license.isActivationCompleted());
	}

	/**
	 * forceImport is passed to ImportTask as given: the Import button passes false, and the
	 * manual-activation path in activateLicense passes true.
	 */
	private void importLicense(boolean forceImport) {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

		FileDialog fileDialog = new FileDialog(getShell(), SWT.OPEN);

		fileDialog.setFilterNames(new String[] { (encodedStrings[39]) });
		fileDialog.setFilterExtensions(new String[] { (encodedStrings[37]) });
		// open returns null if the user cancels, and in that case nothing is imported.
		String fileName = fileDialog.open();

		if (fileName != null) {
			try {
				// fork is true, so the task runs outside the UI thread, and cancelable is false,
				// so the user cannot stop it from the progress dialog.
				dialog.run(true, false, new ImportTask(this, fileName, forceImport));
			} catch (InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), (encodedStrings[36]),
						(encodedStrings[38]) + e.getMessage());
				logger.error((encodedStrings[35]), e);
			}
		}
	}

	/**
	 * Yes runs online activation in a progress dialog. No starts manual activation: the request
	 * string is shown for copying, then the user may import the resulting license file. Any other
	 * answer does nothing.
	 */
	final void activateLicense() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());

		int response = MessageDialogs.askYesNo((encodedStrings[40]),
				(encodedStrings[44]));

		switch (response) {
		case IDialogConstants.YES_ID:
			try {
				dialog.run(true, false, new ActivateLicenseTask(this));
			} catch (InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), (encodedStrings[41]),
						(encodedStrings[49]) + e.getMessage());
				logger.error((encodedStrings[43]), e);
				if (HeaderDialogBase.compactMode == 0) {
					break;
				}
			}
			break;
		case IDialogConstants.NO_ID:
			// The license is not null-checked here; this path is reached from the activate button,
			// which updateLicenseInfo shows only when a license is loaded.
			TextDialog td = new TextDialog(getShell(), (encodedStrings[47]),
					(encodedStrings[45]),
					LicenseManager.loadLicense().getManualActivationRequestString(), (encodedStrings[48]),
					null);
			td.open();

			if (MessageDialog.openConfirm(getShell(), (encodedStrings[42]),
					(encodedStrings[46]))) {
				// true is passed as forceImport, unlike the plain Import button.
				importLicense(true);
			}
			break;
		}
	}

	/**
	 * Yes runs the online deactivation task. No deactivates manually: the local license file is
	 * deleted, the manual deactivation request is shown, and LicenseManager is reset before the
	 * form is refreshed.
	 */
	private void deactivateLicense() {
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(getShell());
		// prompt for confirmation
		int response = MessageDialogs.askYesNo((encodedStrings[24]), 
				(encodedStrings[31]));

		switch (response) {
		case IDialogConstants.YES_ID:
			try {
				dialog.run(true, false, new DeactivateLicenseTask(this));
			} catch (InvocationTargetException | InterruptedException e) {
				MessageDialog.openError(getShell(), (encodedStrings[26]),
						(encodedStrings[28]) + e.getMessage());
				logger.error((encodedStrings[34]), e);
				if (HeaderDialogBase.compactMode == 0) {
					break;
				}
			}
			break;
		case IDialogConstants.NO_ID:
			try {
				// If deletion fails, the method returns at once, so no request text is shown and
				// no reset happens.
				LicenseManager.deleteLicenseFile();
			} catch (IOException e) {
				MessageDialogs.showMessage(SWT.ICON_ERROR, (encodedStrings[33]),
						(encodedStrings[29]) + e.getMessage());
				return;
			}
			MessageDialog.openInformation(getShell(),  (encodedStrings[30]), 
					(encodedStrings[32]));

			TextDialog td = new TextDialog(getShell(), (encodedStrings[27]), 
					(encodedStrings[25]),
					LicenseManager.loadLicense().getManualDeactivationRequestString());
			td.open();

			// The reset and refresh come after the text dialog closes, so the form then shows the
			// state without the license.
			LicenseManager.reset(true);
			updateLicenseInfo();
			break;
		}
	}

	/*
	 * (non-Javadoc) Method declared on Dialog.
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {

		// The JFace button bar uses a GridLayout with equal-width columns; turning that off and
		// filling horizontally lets the spacer take the spare width.
		GridLayout l = (GridLayout) parent.getLayout();
		l.makeColumnsEqualWidth = false;
		GridData d = ((GridData) parent.getLayoutData());
		d.horizontalAlignment = SWT.FILL;

		// Created first, so the deactivate button sits alone at the left, before the spacer.
		deactivateButton = createButton(parent, DEACTIVATE_BUTTON_ID, (encodedStrings[6]), false);
		((GridData) deactivateButton.getLayoutData()).widthHint = 150;

		// Create spacer
		Composite composite = new Composite(parent, SWT.NONE);
		// The spacer grabs the leftover width, pushing activate, import and close to the right.
		// createButton adds a column for each button, but this plain composite needs the manual
		// numColumns increment below.
		d = new GridData(GridData.FILL_HORIZONTAL);
		d.heightHint = 10;

		composite.setLayoutData(d);
		((GridLayout) parent.getLayout()).numColumns++;

		activateButton = createButton(parent, ACTIVATE_BUTTON_ID, (encodedStrings[3]), false);
		((GridData) activateButton.getLayoutData()).widthHint = 150;

		Button importButton = createButton(parent, IMPORT_BUTTON_ID, (encodedStrings[4]), false);
		((GridData) importButton.getLayoutData()).widthHint = 150;

		createButton(parent, IDialogConstants.CLOSE_ID, (encodedStrings[5]), true);

		// The labels from createDialogArea and the buttons above now all exist, so the first
		// refresh can safely set their text and visibility.
		updateLicenseInfo();
	}

	/**
	 * Overrides the JFace handler without calling super, so CLOSE_ID has to be handled here by
	 * calling close.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IMPORT_BUTTON_ID) {
			importLicense(false);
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
	   * A one-character string has the lowest bit of its character flipped, for example 0x41
	   * becomes 0x40; any other length is returned unchanged. toCharArray gives a new array, so
	   * decryptString may change it in place.
	   */
	  private static char[] toXorChars(String str) {
	    char[] chars = str.toCharArray();
	    if (chars.length == 1)
	      chars[0] ^= 1;
	    return chars;
	  }

	  /**
	   * XORs each character with a key picked by its position mod 5 from 66, 51, 7, 63 and 1, then
	   * starts again at 66 for position 5. For example, 70 at position 0 becomes 70^66 = 4. The
	   * result is written back into the passed array, and the returned String is interned.
	   */
	  private static String decryptString(char[] encoded) {
	    int i = 0;
	    for(char c : encoded) {
	      int key;
	      switch(i%5) {
	      case 0: key = 66;
	      break;
	      case 1: key = 51;
	      break;
	      case 2: key = 7;
	      break;
	      case 3: key = 63;
	      break;
	      default: key = 1;
	      break; 
	      }
	      encoded[i++] = (char)(c^key);
	    }
	    return new String(encoded).intern();
	  }

}
