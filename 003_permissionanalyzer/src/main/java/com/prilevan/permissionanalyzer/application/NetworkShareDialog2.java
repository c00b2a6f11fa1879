/*
 * Shows a header dialog with a wrapped description and three labelled single-line text fields, two
 * of them pre-filled from the share name and path given to the constructor. configureShell sets
 * the icon, a fixed 600x500 size and the title, and createDialogArea builds a two-column form.
 * buttonPressed copies all three fields into plain strings before the base class handles the
 * button, and the getters return those strings. Every visible text comes from encryptedStrings,
 * which is built once at class load by the two private static helpers.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class NetworkShareDialog2 extends HeaderDialogBase {

	/**
	 * Built once when the class loads: each entry goes through toXorChars and then decryptString.
	 * Indexes 0 to 5 give the title, the header, the description and the three row labels.
	 */
	private static final String[] encryptedStrings;
	static {
		encryptedStrings = new String[] {
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")),
				decryptString(toXorChars("")) };
	}

	private Text nameText;
	private Text pathText;
	private Text descriptionText;
	/**
	 * These hold the constructor values until createDialogArea copies them into the text fields,
	 * and then hold what the user typed; description stays null until a button is pressed.
	 */
	private String shareName;
	private String sharePath;
	private String description;

	public NetworkShareDialog2(Shell parentShell, String shareName,
			String sharePath) {
		super(parentShell);
		this.shareName = shareName;
		this.sharePath = sharePath;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		Image image = ImageCache.getInstance().getImage(
				ImageKey.NETWORK_SHARE_16X16);
		shell.setImage(image);
		shell.setSize(600, 500);
		shell.setText(encryptedStrings[0]);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite dialogArea = (Composite) super.createHeader(parent,
				encryptedStrings[4],
				ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_48X48));

		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Two columns: each label shares a row with its text field, while the description label
		// spans both columns with a 150-pixel height hint.
		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;
		dialogArea.setLayout(gridLayout);

		Label descriptionLabel = new Label(dialogArea, SWT.WRAP);
		descriptionLabel.setText(encryptedStrings[3]);
		GridData descriptionLabelLayoutData = new GridData(
				GridData.FILL_HORIZONTAL);
		descriptionLabelLayoutData.heightHint = 150;
		descriptionLabelLayoutData.horizontalSpan = 2;
		descriptionLabel.setLayoutData(descriptionLabelLayoutData);

		Label label = new Label(dialogArea, SWT.NONE);
		label.setText(encryptedStrings[5]);
		label.setLayoutData(new GridData());
		nameText = new Text(dialogArea, SWT.SINGLE | SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Text.setText rejects null, so the share name and path passed to the constructor must not
		// be null.
		nameText.setText(shareName);
		new Label(dialogArea, SWT.NONE).setText(encryptedStrings[2]);
		pathText = new Text(dialogArea, SWT.SINGLE | SWT.BORDER);
		pathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		pathText.setText(sharePath);
		new Label(dialogArea, SWT.NONE).setText(encryptedStrings[1]);
		descriptionText = new Text(dialogArea, SWT.SINGLE | SWT.BORDER
				| SWT.PASSWORD);
		descriptionText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return dialogArea;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// The copy runs for every button, Cancel included, and runs before super.buttonPressed
		// because the base handling may close the dialog and dispose the widgets; after that, the
		// getters can only read these fields.
		shareName = nameText.getText();
		description = descriptionText.getText();
		sharePath = pathText.getText();
		super.buttonPressed(buttonId);
	}

	public String getDescription() {
		return description;
	}

	public String getShareName() {
		return shareName;
	}

	public String getSharePath() {
		return sharePath;
	}

	/**
	 * Only a one-character input is changed, XORed with 0x7c; any other length, empty included,
	 * comes back as its plain char array.
	 */
	private static char[] toXorChars(String stringtoMerge) {
		char[] stringToMerge = stringtoMerge.toCharArray();
		if (stringToMerge.length == 1) {
			stringToMerge[0] ^= 0x7c;
		}
		return stringToMerge;
	}

	/**
	 * Each char is XORed in place with a key picked by position modulo 5 (127, 15, 47, 2, 124);
	 * for example, position 7 gives 7 % 5 = 2, so key 47. The input array is reused and the result
	 * is interned.
	 */
	private static String decryptString(char[] convertedChars) {
		int length = convertedChars.length;
		char[] fixedChars = convertedChars;
		for (int alter = 0; alter < length; alter++) {
			int internalMove = alter % 5;
			char newChar = fixedChars[alter];
			int tool = 0;
			switch (internalMove) {
			case 0:
				tool = 127;
				break;
			case 1:
				tool = 15;
				break;
			case 2:
				tool = 47;
				break;
			case 3:
				tool = 2;
				break;
			default:
				tool = 124;
				break;
			}

			newChar ^= tool;
			fixedChars[alter] = newChar;
		}
		return new String(fixedChars).intern();
	}

}
