/*
 * Shows a modal credentials prompt for a ScanProfile. It has a header, a line with the profile's
 * description and priority, a username field filled from the profile's target, a password field
 * and a checkbox, and a preferences button placed ahead of the standard buttons. On OK,
 * buttonPressed refuses an empty username or password with an error box and keeps the dialog open.
 * Otherwise it copies the field values into fields that the getters read after the dialog closes.
 * All visible text comes from the static labels array, which is built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.handlers.menu.OpenPreferencesHandler;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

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
import org.eclipse.swt.widgets.Text;

public class CredentialsDialog extends ImageMessageDialog {
	/**
	 * Custom id given to createButton and checked in buttonPressed; it has to stay distinct from
	 * the JFace OK and Cancel ids so that a preferences press is never taken as either.
	 */
	private final int preferencesButtonId = 100;
	
	private Text passwordText, userNameText;
	private Button optionButton;
	private ScanProfile profile;
	/**
	 * passText, username and checkBox are set only after OK passes validation, so after a cancel
	 * the getters return null, null and false.
	 */
	private String passText;
	private String username;
	private boolean checkBox;
	
	private static final String[] labels;
	
	static {
		String as = "";
		String bs = "";
		String cs = "";
		String ds = "";
		String es = "";
		String fs = "";
		String gs = "";
		String hs = "";
		String is = "";
		String js = "";
		String ks = "";
		
		// Each entry runs through toKeyChars and then decodeString, and the rest of the class
		// reads labels by position, so the order of this array must be kept.
		labels = new String[] {
				decodeString(toKeyChars(as)),
				decodeString(toKeyChars(bs)),
				decodeString(toKeyChars(cs)),
				decodeString(toKeyChars(ds)),
				decodeString(toKeyChars(es)),
				decodeString(toKeyChars(fs)),
				decodeString(toKeyChars(gs)),
				decodeString(toKeyChars(hs)),
				decodeString(toKeyChars(is)),
				decodeString(toKeyChars(js)),
				decodeString(toKeyChars(ks))
		};
	}
	
	public CredentialsDialog(Shell parentShell, ScanProfile profile) {
		super(parentShell);
		this.profile = profile;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16));
		newShell.setSize(600, 360);
		newShell.setText(labels[10]);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createHeader(parent, labels[3], ImageCache.getInstance().getImage(ImageKey.CONNECTION_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop = 10;
		gl.marginLeft = 7;
		gl.marginRight = 7;
		area.setLayout(gl);
		{
			Label label = new Label(area, SWT.NONE);
			label.setText(labels[4]);
			GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
			gridData.heightHint = 30;
			gridData.horizontalSpan = 2;
			label.setLayoutData(gridData);
		}
		{
			Label label = new Label(area, SWT.NONE);
			label.setText(labels[7]);
			GridData gridData = new GridData();
			gridData.heightHint = 30;
			label.setLayoutData(gridData);
		}
		{
			Label label = new Label(area, SWT.NONE);
			// Plain string concatenation, with labels[1] placed between description and priority;
			// a null description shows as the text null.
			label.setText(profile.getDescription()+labels[1]+profile.getPriority());
			GridData gridData = new GridData();
			gridData.heightHint = 30;
			label.setLayoutData(gridData);
		}
		{
			new Label(area, SWT.NONE).setText(labels[6]);
			userNameText = new Text(area, SWT.SINGLE|SWT.BORDER);
			userNameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			userNameText.setText(profile.getTarget());
		}
		{
			new Label(area, SWT.NONE).setText(labels[2]);
			passwordText = new Text(area, SWT.SINGLE|SWT.BORDER|SWT.PASSWORD);
			GridData gdi = new GridData(GridData.FILL_HORIZONTAL);
			passwordText.setLayoutData(gdi);
		}
		{
			optionButton = new Button(area, SWT.CHECK);
			optionButton.setText(labels[5]);
			// Starts selected each time the dialog opens; it does not depend on the profile.
			optionButton.setSelection(true);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.heightHint = 50;
			gd.horizontalSpan = 2;
			optionButton.setLayoutData(gd);
		}
		return area;
	}
	
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false; 
		((GridData) parent.getLayoutData()).horizontalAlignment = GridData.FILL;
		Button preferences = createButton(parent, preferencesButtonId, labels[0], false);
		preferences.setImage(ImageCache.getInstance().getImage(ImageKey.PREFERENCES_16X16));
		((GridData) preferences.getLayoutData()).widthHint = 200;
		Composite spacer = new Composite(parent, SWT.NONE);
		GridData gdi = new GridData(GridData.FILL_HORIZONTAL);
		gdi.heightHint = 10;
		spacer.setLayoutData(gdi);
		((GridLayout) parent.getLayout()).numColumns ++;
		super.createButtonsForButtonBar(parent);
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			// Both fields must be non-empty; on failure, returning early skips super, so the
			// dialog stays open with its input intact.
			if (passwordText.getText().isEmpty() || userNameText.getText().isEmpty()) {
				MessageDialog.openError(getShell(), labels[9], labels[8]);
				return;
			}
			passText = passwordText.getText();
			username = userNameText.getText();
			checkBox = optionButton.getSelection();
			// Whether interactive is true or false, OK ends in exactly one call to
			// super.buttonPressed; the interactive path just falls through the preferences check,
			// which cannot match.
			if (!ImageMessageDialog.interactive) {
				super.buttonPressed(buttonId);
				return;
			}
		}
		if (buttonId == this.preferencesButtonId) {
			// After the preferences window, super.buttonPressed still runs; JFace's Dialog acts
			// only on OK and Cancel ids, so this dialog stays open.
			new OpenPreferencesHandler().openPreferences(getShell());
		}
		super.buttonPressed(buttonId);
	}
	
	public String getPassword() {
		return passText;
	}
	
	public boolean getOptionSelected() {
		return checkBox;
	}
	
	public String getUserName() {
		return username;
	}

	// Decoding of the obfuscated label strings
	private static char[] toKeyChars(String s) {
		char[] tmp = s.toCharArray();
		if (tmp.length == 1) {
			// Single-character input gets an extra XOR with a fixed constant before the general
			// pass in decodeString.
			tmp[0] = (char) (tmp[0] ^ 0x33);
		}
		return tmp;
	}
	
	private static String decodeString(char[] tmp) {
		for (int i = 0, len = tmp.length; i < len; i++) {
			// The key character is picked by i % 5, so position 7 uses key index 2; intern returns
			// the pooled copy of the result.
			tmp[i] = (char) (tmp[i] ^ ("\u0028\u001a\u007d\u0049\u0033".toCharArray()[i % 5]));
		}
		return new String(tmp).intern();
	}
}
