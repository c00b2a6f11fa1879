/*
 * Input dialog for a wildcard pattern that offers Include and Exclude buttons, with return codes 3
 * and 4, plus Cancel, and can add two check boxes. The first constructor shows both buttons and,
 * if asked, the check boxes; the second picks each button and never shows the check boxes. Include
 * and Exclude store the entered text for getValue before closing with their own code. Labels come
 * from a static table decoded when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class WildcardInputDialog extends InputDialog {
	/**
	 * Return codes of the Include and Exclude buttons; callers compare the result of open() with
	 * these.
	 */
	public static final int includeCode = 3;
	public static final int excludeCode = 4;
	/**
	 * Set only when Include or Exclude is pressed, so getValue returns null after any other way of
	 * closing.
	 */
	private String enteredText;
	private boolean showInclude = true;
	private boolean showExclude = true;
	private boolean showExtraButtons = false;
	/**
	 * Returned by getIncluded and getExcluded; no method in this class sets them, so they stay
	 * false unless code outside it changes them.
	 */
	boolean included = false;
	boolean excluded = false;
	Button includeButton, excludeButton;

	public WildcardInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, boolean showExtraButtons) {
		// No validator is passed, so InputDialog accepts any text.
		super(parentShell, dialogTitle, dialogMessage, "", null); //$NON-NLS-1$
		this.showExtraButtons = showExtraButtons;
	}

	public WildcardInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, boolean showInclude,
			boolean showExclude) {
		super(parentShell, dialogTitle, dialogMessage, "", null); //$NON-NLS-1$
		this.showInclude = showInclude;
		this.showExclude = showExclude;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		return (Composite) super.createDialogArea(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (showExtraButtons) {
			Composite composite = new Composite(parent, SWT.NONE);
			GridLayout layout = new GridLayout(1, false);
			composite.setLayout(layout);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			data.horizontalSpan = 5;
			composite.setLayoutData(data);
			((GridLayout) parent.getLayout()).numColumns++;

			includeButton = new Button(composite, SWT.CHECK);
			includeButton.setText(messages[2]);
			includeButton.addSelectionListener(new CheckedStateListener(this));
			excludeButton = new Button(composite, SWT.CHECK);
			excludeButton.setText(messages[5]);
			excludeButton.addSelectionListener(new OtherCheckedStateListener(this));
		}

		Button button;
		if (showInclude) {
			// Include is made the default button, so pressing Enter triggers it.
			button = createButton(parent, includeCode, messages[3],
					true);
			button.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16));
			((GridData) button.getLayoutData()).widthHint = 180;
			button.pack(true);
		}

		if (showExclude) {
			button = createButton(parent, excludeCode, messages[4],
					false);
			button.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16));
			((GridData)button.getLayoutData()).widthHint = 180;
			button.pack(true);
		}

		// Cancel is always added last, whatever the flags.
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		int cc = HeaderDialogBase.compactMode;
		if (getText().getText().contains("")) //$NON-NLS-1$
			if (!MessageDialog.openConfirm(null, messages[1], messages[0]))
				return;

		if (buttonId == includeCode) {
			// The text is read before close(), because the text widget is disposed once the dialog
			// closes.
			enteredText = getText().getText();
			this.setReturnCode(buttonId);
			close();
			if (cc == 0)
				return;
		}

		if (buttonId == excludeCode) {
			enteredText = getText().getText();
			this.setReturnCode(buttonId);
			close();
			if (cc == 0)
				return;
		}

		// Cancel and any other button id go to InputDialog's own handling.
		super.buttonPressed(buttonId);
	}

	@Override
	public String getValue() {
		return enteredText;
	}

	public boolean getIncluded() {
		return included;
	}

	public boolean getExcluded() {
		return excluded;
	}

	/**
	 * Each label is run through charsOf and then decode once, at class load; the methods above use
	 * them by index.
	 */
	private static final String[] messages = {
		decode(charsOf("")), // 0
		decode(charsOf("")), // 1
		decode(charsOf("")), // 2
		decode(charsOf("")), // 3
		decode(charsOf("")), // 4	
		decode(charsOf(""))  // 5
	};

	/**
	 * Changes a one-character string with a fixed XOR key; strings of any other length come back
	 * unchanged as a new char array.
	 */
	private static char[] charsOf(String s) {
		char[] result = s.toCharArray();
		if (result.length == 1)
			result[0] ^= '/';
		return result;
	}

	/**
	 * XORs each character in place with a mask chosen by its position modulo 5, and returns the
	 * interned result.
	 */
	private static String decode(char[] chars) {
		for (int i = 0, l = chars.length; i < l; i++) {
			int mask;
			switch (i % 5) {
			case 0:
				mask = 'q';
				break;
			case 1:
				mask = 25;
				break;
			case 2:
				mask = '!';
				break;
			case 3:
				mask = 91;
				break;
			default:
				mask = '/';
				break;
			}
			chars[i] ^= mask;
		}
		return new String(chars).intern();
	}
}
