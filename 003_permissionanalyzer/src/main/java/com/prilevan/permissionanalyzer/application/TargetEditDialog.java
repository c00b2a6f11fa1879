/*
 * Builds and runs an edit form for one ScanFolder, with a window and fields that depend on the
 * folder's AccessLevel rule. configureShell sets the window icon, title and size. createDialogArea
 * then builds a header, an optional trial banner and label/control rows filled from the folder. On
 * OK, buttonPressed checks the path and copies the control values back into that same ScanFolder,
 * which getTarget returns. The rule-dependent flag buttons are shared by both methods, so
 * buttonPressed reads only the buttons that createDialogArea built for that rule.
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

public class TargetEditDialog extends HeaderDialogBase {
	private static Logger LOG = LoggerFactory.getLogger(TargetEditDialog.class.getName());


	Text pathText;

	Spinner retriesSpinner;

	/**
	 * The first two flag checkboxes are built for every rule. The third and fourth are built only
	 * for DIRECTORY and SERVER, and the fifth and sixth only for SERVER; for other rules they stay
	 * null.
	 */
	private Button firstFlagButton;

	private Button secondFlagButton;

	private Button thirdFlagButton;

	private Button  fourthFlagButton;

	private Button fifthFlagButton;

	private Button sixthFlagButton;

	/**
	 * Label entry field, created only for SERVER targets.
	 */
	private Text extraText;

	/**
	 * The folder being edited. buttonPressed calls setters on this reference, so the caller's own
	 * instance receives the edits.
	 */
	ScanFolder target;

	/**
	 * Other targets checked for a path clash; they are consulted only when the edited target's
	 * index is -1.
	 */
	private List<ScanFolder> existingTargets;

	/**
	 * Lets the user resize the window past the fixed size set in configureShell.
	 */
	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Display strings, looked up by position throughout the dialog. Each entry is produced once,
	 * at class initialization, by passing a literal through toXorChars and then decryptString, so
	 * the indexes used below must stay in step with this order.
	 */
	private static final String[] messages = new String[]{
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")), decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
			decryptString(toXorChars("")),
	};

	/**
	 * Stores references only; no widgets exist until createDialogArea runs.
	 */
	public TargetEditDialog(Shell parentShell, ScanFolder scanFolder, List<ScanFolder> list) {
		super(parentShell);
		this.target = scanFolder;
		this.existingTargets = list;
	}

	@Override
	protected void configureShell(Shell newShell) {
		// Read from the shared static in HeaderDialogBase. When it is 0, each matching rule branch
		// returns at once; otherwise the later rule checks are still evaluated.
		int compactMode = HeaderDialogBase.compactMode;
		super.configureShell(newShell);

		// The trial edition adds 50 pixels of height, under the same condition on which
		// createDialogArea adds the trial banner row.
		int height = 0;
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			height = 50;
		}

		if(target.getRule().equals(AccessLevel.SERVER)) {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_16X16));
			newShell.setText(messages[1]);

			// Server forms have the most rows and get the tallest window. For example, a trial
			// server window is 800 by 650.
			newShell.setSize(800, 600 + height);

			if(compactMode == 0) {
				return;
			}
		}
		if (target.getRule().equals(AccessLevel.DIRECTORY)) {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
			newShell.setText(messages[3]);

			newShell.setSize(800, 520 + height);
			if(compactMode == 0) {
				return;
			}
		}

		if (target.getRule().equals(AccessLevel.POWER_SHELL)) {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_16X16));
			newShell.setText(messages[2]);
			newShell.setSize(800, 500 + height);
			if(compactMode == 0) {
				return;
			}
		}

		// Last check, so it needs no early return.
		if (target.getRule().equals(AccessLevel.EMC_ISILON)) {
			newShell.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
			newShell.setText(messages[0]);
			newShell.setSize(800, 500 +  height);
		}
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		int compactMode = HeaderDialogBase.compactMode;
		// Only the four listed rules produce a header container, and the layout code below assumes
		// one of them matched.
		Composite container = null;

		if (target.getRule().equals(AccessLevel.SERVER)) {
			container = (Composite) super.createHeader(parent, messages[30], ImageCache.getInstance().getImage(ImageKey.SERVER_48X48));
		} else if (target.getRule().equals(AccessLevel.DIRECTORY)) {
			container = (Composite) super.createHeader(parent, messages[6], ImageCache.getInstance().getImage(ImageKey.FOLDER_48X48));
		} else if (target.getRule().equals(AccessLevel.POWER_SHELL)) {
			container = (Composite) super.createHeader(parent, messages[4], ImageCache.getInstance().getImage(ImageKey.POWER_SHELL_48X48));
		} else if (target.getRule().equals(AccessLevel.EMC_ISILON)) {
			container = (Composite) super.createHeader(parent, messages[14], ImageCache.getInstance().getImage(ImageKey.TEXT_FILE_48X48));
		}

		// Children inherit the dialog area's background instead of using their own default.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Two columns: a label on the left and its control on the right. Rows that need full width
		// span both columns.
		GridLayout gridLayout1 = new GridLayout(2, false);
		gridLayout1.marginTop = 10;
		gridLayout1.marginLeft = 7;
		gridLayout1.marginRight = 7;
		container.setLayout(gridLayout1);

		// Trial banner: a coloured strip spanning both columns that shows the trial limit between
		// two message fragments.
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)){
			Composite trialPane = new Composite(container, SWT.NONE);
			GridData trialPaneData = new GridData(GridData.FILL_HORIZONTAL);
			trialPaneData.heightHint = 40;
			trialPaneData.horizontalSpan = 2;
			trialPane.setLayoutData(trialPaneData);
			trialPane.setLayout(new GridLayout(1, false));
			trialPane.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));

			Label trialPaneLabel = new Label(trialPane, SWT.NONE);
			trialPaneLabel.setText(messages[19] + LicenseLimits.getTrialLimit() + messages[21]);
			GridData trialPaneLabelData = new GridData(GridData.FILL_HORIZONTAL);
			trialPaneLabelData.horizontalIndent  = 20;
			trialPaneLabelData.verticalAlignment = SWT.CENTER;
			trialPaneLabelData.grabExcessVerticalSpace = true;
			trialPaneLabel.setLayoutData(trialPaneLabelData);
			// Attaches a keyed value to the label for any code that looks it up by that key.
			trialPaneLabel.setData(messages[24], messages[13]);

		}
		Label targetLabel = new Label(container, SWT.WRAP);
		// Labelled block, so that with compactMode 0 the first matching rule can break out, as
		// configureShell does with return.
		targetText: {
			if (target.getRule().equals(AccessLevel.SERVER)) {
				targetLabel.setText(messages[8]);
				if(compactMode == 0) {
					break targetText;
				}
			}
			if (target.getRule().equals(AccessLevel.DIRECTORY)) {
				targetLabel.setText(messages[23]);
				if(compactMode == 0) {
					break targetText;
				}
			}
			if (target.getRule().equals(AccessLevel.POWER_SHELL)) {
				targetLabel.setText(messages[18]);
				if(compactMode == 0) {
					break targetText;
				}
			}
			if (target.getRule().equals(AccessLevel.EMC_ISILON)) {
				targetLabel.setText(messages[17]);
			}
		}
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.horizontalSpan = 2;
		data.heightHint = 30;
		// Moves the description down clear of the trial banner.
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)){
			data.verticalIndent  = 15;
		}
		targetLabel.setLayoutData(data);

		Label pathLabel = new Label(container, SWT.NONE);
		pathLabelText: {
			if (target.getRule().equals(AccessLevel.SERVER)) {
				pathLabel.setText(messages[29]);
				if(compactMode == 0) {
					break pathLabelText;
				}
			}
			if (target.getRule().equals(AccessLevel.DIRECTORY)) {
				pathLabel.setText(messages[11]);
				if(compactMode == 0) {
					break pathLabelText;
				}
			}
			if (target.getRule().equals(AccessLevel.POWER_SHELL)) {
				pathLabel.setText(messages[15]);
				if(compactMode == 0) {
					break pathLabelText;
				}
			}
			if (target.getRule().equals(AccessLevel.EMC_ISILON)) {
				pathLabel.setText(messages[25]);
			}
		}

		Composite browsePathComposite = new Composite(container, SWT.NONE);
		browsePathComposite.setLayout(new GridLayout(4, false));
		GridData data1 = new GridData(GridData.FILL_HORIZONTAL);
		// The negative indent offsets the nested GridLayout's default 5-pixel margin, so the text
		// box lines up with the other right-column controls.
		data1.horizontalIndent = -5;
		browsePathComposite.setLayoutData(data1);

		pathText = new Text(browsePathComposite, SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pathText.setText(target.getFolderPath());

		// SERVER targets get no browse button, only the text field.
		if (!target.getRule().equals(AccessLevel.SERVER)) {
			final Button editButton = new Button(browsePathComposite, SWT.PUSH);
			editButton.setLayoutData(new GridData());
			// DIRECTORY targets get the browse icon unless compactMode is non-zero; in that case
			// the file icon and tooltip replace it. All other non-server rules get the file icon.
			if (target.getRule().equals(AccessLevel.DIRECTORY)) {
				editButton.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
				editButton.setToolTipText(messages[16]);
				if(compactMode != 0) {
					editButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
					editButton.setToolTipText(messages[9]);
				}
			} else {
				editButton.setImage(ImageCache.getInstance().getImage(ImageKey.FILE_TXT_READ_16X16));
				editButton.setToolTipText(messages[9]);
			}
			editButton.addSelectionListener(new FilePathBrowseListener(this, parent));
		}

		Label retryLabel = new Label(container,SWT.NONE);
		retryLabel.setText(messages[12]);

		Composite spinnerComposite = new Composite(container, SWT.NONE);
		spinnerComposite.setLayoutData(new GridData());
		GridLayout layout = new GridLayout(2, false);
		layout.horizontalSpacing = 10;
		// Negative margins cancel the nested layout's padding, so the spinner row sits flush with
		// the neighbouring rows.
		layout.marginLeft = -5;
		layout.marginTop = -5;
		layout.marginBottom = -5;
		spinnerComposite.setLayout(layout);

		retriesSpinner = new Spinner(spinnerComposite, SWT.BORDER);
		retriesSpinner.setLayoutData(new GridData());
		retriesSpinner.setMinimum(0);
		// Typed input is limited to two characters.
		retriesSpinner.setTextLimit(2);
		int count = target.getCount();

		// Under the trial edition a stored count of 0 or above 5 becomes 5. For example, 8 shows
		// as 5, while 3 stays 3.
		if(LicenseManager.getEdition().equals(LicenseType.TRIAL)) {
			if(count == 0 || count > 5) {
				count = 5;
			}
		}
		retriesSpinner.setSelection(count);
		retriesSpinner.addModifyListener(new TrialLimitModifyListener(this));

		Label note = new Label(spinnerComposite, SWT.NONE);
		GridData noteData = new GridData();
		note.setLayoutData(noteData);
		note.setText(messages[5]);

		Label firstFlagLabel = new Label(container,SWT.NONE);
		firstFlagLabel.setText(messages[22]);
		firstFlagButton = new Button(container, SWT.CHECK );
		firstFlagButton.setLayoutData(new GridData());
		firstFlagButton.setSelection(target.isRecursive());
		Label secondFlagLabel = new Label(container,SWT.NONE);
		secondFlagLabel.setText(messages[20]);
		secondFlagButton = new Button(container, SWT.CHECK );
		secondFlagButton.setLayoutData(new GridData());
		secondFlagButton.setSelection(target.isIncludeHidden());

		// Built only for DIRECTORY and SERVER; buttonPressed reads these two buttons under the
		// same condition.
		if (target.getRule().equals(AccessLevel.DIRECTORY) || target.getRule().equals(AccessLevel.SERVER)) {
			Label thirdFlagLabel = new Label(container,SWT.NONE);
			thirdFlagLabel.setText(messages[10]);
			thirdFlagButton = new Button(container, SWT.CHECK );
			thirdFlagButton.setLayoutData(new GridData());
			thirdFlagButton.setSelection(target.isScanFiles());

			Label fourthFlagLabel = new Label(container,SWT.NONE);
			fourthFlagLabel.setText(messages[28]);
			fourthFlagButton = new Button(container, SWT.CHECK );
			fourthFlagButton.setLayoutData(new GridData());
			fourthFlagButton.setSelection(target.isScanFolders());

		}

		// Server-only rows. The sixth flag is added before the fifth, so it appears first in the
		// form.
		if (target.getRule().equals(AccessLevel.SERVER)) {
			Label sixFlagLabel = new Label(container,SWT.NONE);
			sixFlagLabel.setText(messages[7]);
			sixthFlagButton = new Button(container, SWT.CHECK);
			sixthFlagButton.setLayoutData(new GridData());
			sixthFlagButton.setSelection(target.isSkipErrors());

			Label fifthFlagLabel = new Label(container,SWT.NONE);
			fifthFlagLabel.setText(messages[26]);
			fifthFlagButton = new Button(container, SWT.CHECK );
			fifthFlagButton.setLayoutData(new GridData());
			fifthFlagButton.setSelection(target.isFollowLinks());

			Label fileNameLabel = new Label(container,SWT.NONE);
			fileNameLabel.setText(messages[27]);

			extraText = new Text(container, SWT.BORDER);
			extraText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			extraText.setText(target.getLabel());
		}
		return container;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		int compactMode = HeaderDialogBase.compactMode;
		if (buttonId == IDialogConstants.OK_ID) {
			// An empty path shows an error and returns without calling super, so the dialog stays
			// open for correction.
			if (pathText.getText().length() == 0) {
				MessageDialog.openError(null, messages[35], messages[31]);

				return;
			}
			if (target.getIndex() == -1) {
				// a new target must not reuse the path of an existing one
				Iterator<ScanFolder> iterator = existingTargets.iterator();
				// With compactMode 0, the loop alternates a hasNext check with a case-insensitive
				// compare against the next existing path. For example, a typed "c:\data" matches
				// an existing "C:\Data", shows an error and returns, and the dialog stays open.
				boolean checkNext = compactMode == 0;
				while (true) {
					if (checkNext) {
						if (!iterator.hasNext()) {
							break;
						}
						checkNext = false;
					} else {
						if (iterator.next().getFolderPath().equalsIgnoreCase(pathText.getText())) {
							MessageDialog.openError(null, messages[33], messages[34] + pathText.getText() + messages[32]);
							return;
						}
						checkNext = true;
					}
				}

			}
			// Values are copied only after both checks pass, so a rejected OK leaves the target
			// unchanged.
			target.setFolderPath(pathText.getText());

			target.setCount(retriesSpinner.getSelection());
			target.setRecursive(firstFlagButton.getSelection());
			target.setIncludeHidden(secondFlagButton.getSelection());

			// These conditions match those in createDialogArea, so only buttons that were actually
			// built are read.
			if (target.getRule().equals(AccessLevel.DIRECTORY) || target.getRule().equals(AccessLevel.SERVER)) {
				target.setScanFiles(thirdFlagButton.getSelection());
				target.setScanFolders(fourthFlagButton.getSelection());
			}
			if (target.getRule().equals(AccessLevel.SERVER)) {
				target.setLabel(extraText.getText());
				target.setFollowLinks(fifthFlagButton.getSelection());
				target.setSkipErrors(sixthFlagButton.getSelection());
			}
		}
		// Reached for Cancel and for an OK that passed the checks, letting the base dialog handle
		// the button.
		super.buttonPressed(buttonId);
	}

	/**
	 * Returns the object passed to the constructor, now holding any accepted edits.
	 */
	public ScanFolder getTarget() {
		return target;
	}

	/**
	 * Copies the string into a new char array. A one-character input is first XORed with a fixed
	 * value; empty or longer input is returned as plain chars.
	 */
	private static char[] toXorChars(final String in) {
		final char[] out = in.toCharArray();

		if (out.length == 1) {
			out[0] ^= (char) 108;
		}
		return out;
	}

	/**
	 * XORs each char in place with one of five constants chosen by index mod 5, so the key repeats
	 * every five characters. It then interns the resulting string. The passed array itself is
	 * modified.
	 */
	private static String decryptString(final char[] in) {
		final char[] et;
		for (int n = (et = in).length, i = 0; i < n; ++i) {
			final int n2 = i;
			et[n2] ^= (char) ((i % 5 == 0) ? 102 : ((i % 5 == 1) ? 111 : ((i % 5 == 2) ? 24 : ((i % 5 == 3) ? 78 : 108))));
		}
		return new String(in).intern();
	}
}
