/*
 * Asks for a name, a description and a checkbox value for an AppProfile, showing the profile's
 * subtitle and sequence for context. createDialogArea seeds the name from the profile's hint and
 * leaves the description blank. On OK, buttonPressed checks both texts and stores them with the
 * checkbox state, and callers read the results through the getters after the dialog closes. An
 * extra button opens the preferences through OpenPreferencesHandler without closing the dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenPreferencesHandler;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProfileDialog extends HeaderDialogBase {
	/**
	 * Custom button id; it must differ from the JFace OK and Cancel ids so that buttonPressed can
	 * tell the buttons apart.
	 */
	private final int preferencesButtonId = 100;
	private Text descriptionText;
	private Text nameText;
	private Button confirmCheck;
	private AppProfile connection;
	private String name;
	private String description;
	private boolean selected;
	private static final String[] messages;
	
	public ProfileDialog(final Shell parent, AppProfile connection) {
		super(parent);
		this.connection = connection;
	}

	@Override
	protected void configureShell(final Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getDescriptor(ImageKey.CONNECTION_16X16));
		// Fixed 600x360 size; unlike ConnectionDialog, this size does not depend on compactMode.
		shell.setSize(600, 360);
		shell.setText(ProfileDialog.messages[10]);
	}

	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createHeader(parent, ProfileDialog.messages[3],
				ImageCache.getInstance().getDescriptor(ImageKey.CONNECTION_48X48));
		parent.setBackgroundMode(1);
		// Two columns, with labels on the left and values or text fields on the right; the heading
		// label and the checkbox span both.
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);
		Label connectionLabel = new Label(container, 0);
		connectionLabel.setText(ProfileDialog.messages[4]);
		GridData data = new GridData(768);
		data.heightHint = 30;
		data.horizontalSpan = 2;
		connectionLabel.setLayoutData(data);
		Label sourceNameLabel = new Label(container, 0);
		sourceNameLabel.setText(ProfileDialog.messages[7]);
		GridData sourceNameLabelData = new GridData();
		sourceNameLabelData.heightHint = 30;
		sourceNameLabel.setLayoutData(sourceNameLabelData);
		Label sourceNameProfile = new Label(container, 0);
		sourceNameProfile
				.setText(String.valueOf(String.valueOf(this.connection.getSubtitle())) + ProfileDialog.messages[1]
						+ this.connection.getSequence());
		GridData sourceNameProfileData = new GridData();
		sourceNameProfileData.heightHint = 30;
		sourceNameProfile.setLayoutData(sourceNameProfileData);
		Label NameLabel = new Label(container, 0);
		NameLabel.setText(ProfileDialog.messages[6]);
		this.nameText = new Text(container, 2052);
		this.nameText.setLayoutData(new GridData(768));
		this.nameText.setText(this.connection.getHint());
		Label label = new Label(container, 0);
		label.setText(ProfileDialog.messages[2]);
		// The description starts with no text, so OK is refused until the user types one.
		this.descriptionText = new Text(container, 4196356);
		this.descriptionText.setLayoutData(new GridData(768));
		this.confirmCheck = new Button(container, 32);
		this.confirmCheck.setText(ProfileDialog.messages[5]);
		// Selected by default; the value reaches getSelected only if OK passes validation.
		this.confirmCheck.setSelection(true);
		GridData confirmData = new GridData(768);
		confirmData.heightHint = 50;
		confirmData.horizontalSpan = 2;
		this.confirmCheck.setLayoutData(confirmData);
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(final Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = 4;
		// Created before the spacer and the standard buttons, so it sits at the left end of the
		// button bar.
		final Button preferencesButton = this.createButton(parent, this.preferencesButtonId,
				ProfileDialog.messages[0], false);
		preferencesButton.setImage(ImageCache.getInstance().getDescriptor(ImageKey.PREFERENCES_16X16));
		((GridData) preferencesButton.getLayoutData()).widthHint = 200;
		final Composite spacer = new Composite(parent, 0);
		GridData spacerData = new GridData(768);
		spacerData.heightHint = 10;
		spacer.setLayoutData(spacerData);
		// JFace createButton already adds a column for the preferences button, but the spacer
		// needs a column too or the row would wrap. super then adds the standard buttons, and each
		// one takes its own column.
		++((GridLayout) parent.getLayout()).numColumns;
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(final int buttonId) {
		// Id 0 is the JFace OK id. If the name or the description has no text, an error box is
		// shown and the method returns without calling super, so the dialog stays open with the
		// input intact.
		if (buttonId == 0) {		
			if (this.descriptionText.getText().isEmpty() || this.nameText.getText().isEmpty()) {
				MessageDialog.openError(this.getShell(), ProfileDialog.messages[9], ProfileDialog.messages[8]);
				return;
			}
			this.description = this.descriptionText.getText();
			this.name = this.nameText.getText();
			this.selected = this.confirmCheck.getSelection();
			// With compactMode at zero, OK closes the dialog here. With any other value, control
			// falls through, skips the preferences branch and still reaches super.buttonPressed
			// once, so both paths close the dialog the same way.
			if (compactMode == 0) {
				super.buttonPressed(buttonId);
				return;
			}
		}
		// JFace's default buttonPressed acts only on OK and Cancel, so for this id the super call
		// after the handler leaves the dialog open.
		if (buttonId == this.preferencesButtonId) {
			new OpenPreferencesHandler().execute(this.getShell());
		}
		super.buttonPressed(buttonId);
	}

	/**
	 * Null unless OK passed validation, for example after Cancel.
	 */
	public String getDescription() {
		return this.description;
	}

	public boolean getSelected() {
		return this.selected;
	}

	public String getName() {
		return this.name;
	}

	// Single-character inputs get an extra XOR before decoding
	private static char[] toXorChars(final String sequence) {
		final char[] charList = sequence.toCharArray();
		if (charList.length == 1) {
			// Same scheme as in ConnectionDialog but with its own value: a one-character input is
			// XORed with 0x49, and longer input passes through.
			charList[0] ^= 0x49;
		}
		return charList;
	}

	// Decodes a string constant with a repeating five-value XOR key
	private static String decryptString(final char[] encryptedChars) {
		// Overwrites the given array in place. The key entries for i % 5 are 32, 15, 98, 74 and
		// 73, so position 6 gives 6 % 5 = 1 and is XORed with 15.
		final char[] xorChars = encryptedChars;
		for (int len = encryptedChars.length, i = 0; i < len; ++i) {
			xorChars[i] ^= (char) ((i % 5 == 0) ? 32 : ((i % 5 == 1) ? 15 : ((i % 5 == 2) ? 98 : ((i % 5 == 3) ? 74 : 73))));
		}
		return new String(xorChars).intern();
	}

	static {
		// Eleven entries, indices 0 to 10, each read by configureShell, createDialogArea,
		// createButtonsForButtonBar or buttonPressed.
		messages = new String[] { decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")),
				decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")) };
	}

}
