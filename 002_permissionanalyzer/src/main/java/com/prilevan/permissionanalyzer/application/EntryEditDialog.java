/*
 * Builds a resizable JFace dialog that edits one ShareEntry; the entry's access level (server,
 * directory, PowerShell or Isilon) chooses the window size, header image, texts and which
 * checkboxes appear. The constructor only stores the entry and the list of existing entries. The
 * JFace open sequence then calls configureShell and createDialogArea, which build the window and
 * load the widgets from the entry. buttonPressed copies widget values back into that same entry
 * when OK passes validation. In the trial edition the window grows by 50 pixels for a banner and
 * the subfolder count is capped at 5.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

/**
 * The entry passed in is edited in place and returned by getTarget; pressing Cancel leaves it
 * untouched, because its fields are written only on OK.
 */
public class EntryEditDialog extends ImageMessageDialog {

	private static Logger log = LoggerFactory.getLogger(EntryEditDialog.class
			.getName());

	/**
	 * Package-private, like spinner and target, so other classes in this package can reach them;
	 * the remaining widgets are private.
	 */
	Text nameText;
	Spinner spinner;
	private Button enabledButton;
	private Button readableButton;
	private Button writableButton;
	/**
	 * writableButton and executableButton are created only for directory and server modes and stay
	 * null otherwise, so every read of them must repeat that mode test.
	 */
	private Button executableButton;
	private Button hiddenButton;

	/**
	 * systemButton, hiddenButton and labelText are created only in server mode and stay null for
	 * every other mode.
	 */
	private Button systemButton;
	private Text labelText;

	ShareEntry target;
	/**
	 * Used only to reject a new entry whose path is already present; this dialog never changes the
	 * list.
	 */
	private List<ShareEntry> existingTargets;
	/**
	 * Holds every title, label, tooltip and error text, picked by position, and is built once at
	 * class initialization by toKeyChars and then decodeString; inserting an entry would shift
	 * every index used below.
	 */
	private final static String[] messages = {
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
			decodeString(toKeyChars("")) };

	/**
	 * Stores references only; no widget exists until configureShell and createDialogArea run.
	 */
	public EntryEditDialog(Shell parentShell, ShareEntry target,
			List<ShareEntry> existingTargets) {
		super(parentShell);

		this.target = target;
		this.existingTargets = existingTargets;

	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// Trial mode adds 50 pixels of height for the banner built in createDialogArea; for
		// example, a server entry in trial gets an 800 x 650 window.
		int extraSpace = 0;
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			extraSpace = 50;
		}

		// Set the title bar text and icon
		if (this.target.getMode().equals(AccessLevel.SERVER)) {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.SERVER_16X16));
			shell.setText(messages[33]);
			// Heights follow the row count: server shows write, execute, system, hidden and label
			// rows, directory adds only write and execute, and PowerShell and Isilon have neither.
			shell.setSize(800, 600 + extraSpace);
		} else if (this.target.getMode().equals(AccessLevel.DIRECTORY)) {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.FOLDER_16X16));
			shell.setText(messages[35]);
			shell.setSize(800, 520 + extraSpace);
		} else if (this.target.getMode().equals(AccessLevel.POWER_SHELL)) {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.POWER_SHELL_16X16));
			shell.setText(messages[34]);
			shell.setSize(800, 500 + extraSpace);
		} else if (this.target.getMode().equals(AccessLevel.EMC_ISILON)) {
			shell.setImage(ImageCache.getInstance().getImage(
					ImageKey.FILE_TXT_READ_16X16));
			shell.setText(messages[32]);
			shell.setSize(800, 500 + extraSpace);
		}
	}

	@SuppressWarnings("unused")
	@Override
	protected Control createDialogArea(Composite parent) {
		// Since this composite is the main area in the dialog, its background
		// should be the same as this dialog

		Composite composite = null;

		// Build the header for this dialog
		if (this.target.getMode().equals(AccessLevel.SERVER)) {

			// createHeader is inherited; its result is cast to Composite and becomes the
			// two-column container for every row built below.
			composite = (Composite) createHeader(parent, messages[28],
					ImageCache.getInstance()
							.getImage(ImageKey.SERVER_48X48));
		} else if (this.target.getMode().equals(AccessLevel.DIRECTORY)) {

			composite = (Composite) createHeader(parent, messages[30],
					ImageCache.getInstance()
							.getImage(ImageKey.FOLDER_48X48));
		} else if (this.target.getMode().equals(AccessLevel.POWER_SHELL)) {

			composite = (Composite) createHeader(parent, messages[14],
					ImageCache.getInstance().getImage(
							ImageKey.POWER_SHELL_48X48));
		} else if (this.target.getMode().equals(AccessLevel.EMC_ISILON)) {

			composite = (Composite) createHeader(parent, messages[6],
					ImageCache.getInstance().getImage(
							ImageKey.TEXT_FILE_48X48));
		}

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Each row puts a label in the left column and its control in the right column; full-width
		// items such as the banner and the top label span both columns.
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		composite.setLayout(layout);

		// Add a banner to the top of the page if the application is running in
		// trial mode
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			Composite bannerComposite = new Composite(composite, SWT.NONE);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.heightHint = 40;
			data.horizontalSpan = 2;
			bannerComposite.setLayoutData(data);
			bannerComposite.setLayout(new GridLayout(1, false));
			bannerComposite.setBackground(ColorManager.getInstance()
					.getColor(ColorKey.TRIAL_BANNER));

			Label label = new Label(bannerComposite, SWT.None);
			// The banner text wraps the trial day count from LicenseLimits between two table
			// entries.
			label.setText(messages[19]
					+ LicenseLimits.getTrialDays()
					+ messages[21]);

			GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
			labelData.horizontalIndent = 20;
			labelData.verticalAlignment = SWT.CENTER;
			labelData.grabExcessVerticalSpace = true;
			label.setLayoutData(labelData);
			label.setData(messages[24], messages[13]);
		}

		Label topLabel = new Label(composite, SWT.WRAP);
		if (this.target.getMode().equals(AccessLevel.SERVER)) {

			topLabel.setText(messages[8]);
		} else if (this.target.getMode().equals(AccessLevel.DIRECTORY)) {

			topLabel.setText(messages[23]);
		} else if (this.target.getMode().equals(AccessLevel.POWER_SHELL)) {

			topLabel.setText(messages[18]);
		} else if (this.target.getMode().equals(AccessLevel.EMC_ISILON)) {

			topLabel.setText(messages[17]);
		}

		GridData labelData = new GridData(GridData.FILL_HORIZONTAL);
		labelData.horizontalSpan = 2;
		labelData.heightHint = 30;
		// In trial mode this pushes the top label 15 pixels below the banner.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			labelData.verticalIndent = 15;
		}
		topLabel.setLayoutData(labelData);

		Label label = new Label(composite, SWT.None);
		if (this.target.getMode().equals(AccessLevel.SERVER)) {

			label.setText(messages[31]);
		} else if (this.target.getMode().equals(AccessLevel.DIRECTORY)) {

			label.setText(messages[11]);
		} else if (this.target.getMode().equals(AccessLevel.POWER_SHELL)) {

			label.setText(messages[15]);
		} else if (this.target.getMode().equals(AccessLevel.EMC_ISILON)) {

			label.setText(messages[25]);
		}

		Composite control = new Composite(composite, SWT.None);
		control.setLayout(new GridLayout(4, false));

		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		// A -5 indent cancels the inner GridLayout's default 5-pixel marginWidth, so the text
		// field lines up with the other right-column controls.
		data.horizontalIndent = -5;
		control.setLayoutData(data);
		nameText = new Text(control, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(target.getFolderPath());

		// Server entries are typed by name only; every other mode gets a browse button, with a
		// folder icon for directory and a file icon for PowerShell and Isilon, and
		// PathBrowseListener receives this dialog and the parent.
		if (!target.getMode().equals(AccessLevel.SERVER)) {
			Button browseButton = new Button(control, SWT.PUSH);
			browseButton.setLayoutData(new GridData());

			if (this.target.getMode().equals(AccessLevel.DIRECTORY)) {
				browseButton.setImage(ImageCache.getInstance().getImage(
						ImageKey.BROWSE_16X16));
				browseButton.setToolTipText(messages[16]);
			} else {
				browseButton.setImage(ImageCache.getInstance().getImage(
						ImageKey.FILE_TXT_READ_16X16));
				browseButton.setToolTipText(messages[9]);
			}
			browseButton.addSelectionListener(new PathBrowseListener(this,
					parent));
		}

		label = new Label(composite, SWT.None);
		label.setText(messages[12]);

		Composite support = new Composite(composite, SWT.None);
		support.setLayoutData(new GridData());

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		// Added to the default 5-pixel margins, these -5 values give a net zero left, top and
		// bottom margin, so the spinner row sits flush with its column.
		gridLayout.marginLeft = -5;
		gridLayout.marginTop = -5;
		gridLayout.marginBottom = -5;
		support.setLayout(gridLayout);

		spinner = new Spinner(support, SWT.BORDER);
		spinner.setLayoutData(new GridData());

		spinner.setMinimum(0);
		// Limits typing to two digits, while the minimum of 0 rules out negative counts.
		spinner.setTextLimit(2);
		int maxNumberOfSubfolders = target.getCount();

		// Trial caps the shown count: a stored 0 becomes 5, a stored 12 becomes 5, and a stored 3
		// stays 3; the full edition shows the stored value unchanged.
		if (LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			if (maxNumberOfSubfolders == 0 || maxNumberOfSubfolders > 5) {
				maxNumberOfSubfolders = 5;
			}
		}

		spinner.setSelection(maxNumberOfSubfolders);
		// TrialSelectionListener receives this dialog and is notified on every change to the
		// spinner's value.
		spinner.addModifyListener(new TrialSelectionListener(this));

		label = new Label(support, SWT.None);
		label.setLayoutData(new GridData());
		label.setText(messages[5]);

		label = new Label(composite, SWT.NONE);
		label.setText(messages[22]);

		enabledButton = new Button(composite, SWT.CHECK);
		enabledButton.setLayoutData(new GridData());

		enabledButton.setSelection(target.isEnabled());

		label = new Label(composite, SWT.NONE);
		label.setText(messages[20]);

		readableButton = new Button(composite, SWT.CHECK);
		readableButton.setLayoutData(new GridData());
		readableButton.setSelection(target.isReadable());

		// This test must match the one in buttonPressed, which reads these two buttons.
		if (this.target.getMode().equals(AccessLevel.DIRECTORY)
				|| this.target.getMode().equals(AccessLevel.SERVER)) {
			label = new Label(composite, SWT.NONE);
			label.setText(messages[10]);

			writableButton = new Button(composite, SWT.CHECK);
			writableButton.setLayoutData(new GridData());
			writableButton.setSelection(target.isWritable());

			label = new Label(composite, SWT.NONE);
			label.setText(messages[29]);

			executableButton = new Button(composite, SWT.CHECK);
			executableButton.setLayoutData(new GridData());
			executableButton.setSelection(target.isExecutable());
		}

		if (this.target.getMode().equals(AccessLevel.SERVER)) {
			label = new Label(composite, SWT.NONE);
			label.setText(messages[7]);

			systemButton = new Button(composite, SWT.CHECK);
			systemButton.setLayoutData(new GridData());
			systemButton.setSelection(target.isSystem());

			label = new Label(composite, SWT.NONE);
			label.setText(messages[26]);

			hiddenButton = new Button(composite, SWT.CHECK);
			hiddenButton.setLayoutData(new GridData());
			hiddenButton.setSelection(target.isHidden());

			label = new Label(composite, SWT.NONE);
			label.setText(messages[27]);
			labelText = new Text(composite, SWT.BORDER);
			labelText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			labelText.setText(target.getLabel());

		}

		return composite;
	}

	/**
	 * On OK the checks run in order: first a non-empty path, then, for a new entry, a duplicate
	 * path; a failed check shows an error and returns before super, so the dialog stays open with
	 * the input intact.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		// Only save the entered folder path and count when OK is clicked
		if (buttonId == IDialogConstants.OK_ID) {
			// Make sure a folder path was entered
			if (nameText.getText().length() == 0) {
				MessageDialog.openError(null, messages[4],
						messages[0]);
				return;
			}

			// If this is a new item, we need to make sure it doesn't match an
			// existing item
			if (target.getSlotIndex() == -1) {
				// Only entries with slot index -1 are checked; an existing entry being edited
				// skips this loop.
				Iterator<ShareEntry> it = existingTargets.iterator();
				while (it.hasNext()) {
					ShareEntry possibleDuplicate = it.next();
					// The comparison ignores case, so "C:\Share" is rejected when "c:\share"
					// already exists.
					if (possibleDuplicate.getFolderPath().equalsIgnoreCase(
							nameText.getText())) {
						MessageDialog.openError(
								null,
								messages[2],
								messages[3]
										+ nameText.getText()
										+ messages[1]);
						return;
					}
				}
			}

			// Every widget is read here, before super.buttonPressed, because for OK the JFace
			// superclass closes the dialog and disposes its widgets.
			target.setFolderPath(nameText.getText());
			// Saves the spinner's value, so in trial mode an untouched stored 0 is saved as 5.
			target.setCount(spinner.getSelection());
			target.setEnabled(enabledButton.getSelection());
			target.setReadable(readableButton.getSelection());

			// Must mirror the creation test in createDialogArea; otherwise the null buttons of
			// other modes would be dereferenced.
			if (this.target.getMode().equals(AccessLevel.DIRECTORY)
					|| this.target.getMode().equals(AccessLevel.SERVER)) {
				target.setWritable(writableButton.getSelection());
				target.setExecutable(executableButton.getSelection());
			}

			// Label, hidden and system are saved only for server entries, the only mode that shows
			// those controls.
			if (this.target.getMode().equals(AccessLevel.SERVER)) {
				target.setLabel(labelText.getText());
				target.setHidden(hiddenButton.getSelection());
				target.setSystem(systemButton.getSelection());
			}
		}
		// Every button, including OK after saving, reaches the JFace default handling, which sets
		// the return code and closes the dialog.
		super.buttonPressed(buttonId);
	}

	/**
	 * @return the target
	 */
	public ShareEntry getTarget() {
		return target;
	}

	/**
	 * Changes only a one-character input, XORing that character with '&'; for any other length the
	 * characters come back as they are, in the new array that toCharArray returns.
	 */
	private static char[] toKeyChars(String encryptedString) {
		char[] encryptedChars = encryptedString.toCharArray();
		if (encryptedChars.length == 1) {
			encryptedChars[0] ^= '&';
		}
		return encryptedChars;
	}

	/**
	 * Overwrites the given array in place rather than copying it, so the caller's array holds the
	 * XORed characters after the call.
	 */
	private static String decodeString(char[] encryptedChars) {
		char[] decryptedChars = encryptedChars;
		int numChars = decryptedChars.length;
		for (int index = 0; index < numChars; index++) {
			char currentChar = decryptedChars[index];
			char keyChar;
			switch (index % 5) {
			case 0:
				keyChar = '1';
				break;
			case 1:
				keyChar = '{';
				break;
			case 2:
				keyChar = '\u007f';
				break;
			case 3:
				keyChar = '\004';
				break;
			default:
				keyChar = '&';
			}
			decryptedChars[index] = ((char) (currentChar ^ keyChar));
		}
		// intern returns the pooled instance, so equal results share one String object.
		return new String(decryptedChars).intern();
	}
}
