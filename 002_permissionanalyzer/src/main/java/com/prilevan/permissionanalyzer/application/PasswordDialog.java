/*
 * Asks for the master password and checks it before letting the caller go on. createDialogArea
 * builds a header, a caption and a masked one-line text field. buttonPressed hashes the typed text
 * with CipherHelper and compares it with the value AppSettings returns from getNodeValue. On a
 * match the plain text is stored as the master password and the press goes on to the superclass.
 * On a mismatch an error is shown, the press is dropped and failedAttempts goes up; the third
 * failure turns the id into CANCEL_ID.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PasswordDialog extends ImageMessageDialog {

    private Text passwordField;

	/**
	 * Counts wrong entries for this dialog instance. It starts at zero and is never reset, so
	 * three failures in total trigger the cancel path.
	 */
	private int failedAttempts;

	/**
	 * Password dialog.
	 * 
	 * @param parentShell
	 */
	public PasswordDialog(Shell parentShell) {

		super(parentShell);

	}

	/**
	 * Built once at class load and looked up by index: 0 is the shell title, 5 the header, 6 the
	 * field caption, 2/1 the title/message for a wrong password, and 4/3 for a hashing error.
	 */
	private static final String[] messages = {
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars("")),
			decode(toKeyChars(""))
	};

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(
				ImageKey.USER_FILTER_16X16));
		shell.setSize(600, 300);

		shell.setText(messages[0]);
	}

	protected Control createDialogArea(Composite parent) {

		final Composite composite = (Composite) super.createHeader(parent,
				messages[5], ImageCache.getInstance().getImage(
						ImageKey.USER_FILTER_48X48));

		// INHERIT_DEFAULT lets the label and field take the header's background instead of
		// painting their own.
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 7;
		gridLayout.marginRight = 7;

		composite.setLayout(gridLayout);

		final Label label = new Label(composite, SWT.NONE);
		label.setText(messages[6]);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.heightHint = 30;

		label.setLayoutData(gridData);

		passwordField = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.PASSWORD);
		passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return composite;

	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK is checked here; every other button goes straight to the superclass.
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				ApplicationUtil.setWaitCursor();

				boolean accepted = false;

				// Hashing errors raised here skip the comparison and are handled by the catch
				// below.
				if (CipherHelper.hashPassword(passwordField.getText()).equals(
						AppSettings.getInstance().getNodeValue())) {
					AppSettings.getInstance().setMasterPassword(
							passwordField.getText());

					accepted = true;
				}

				if (!accepted) {

					failedAttempts++;

					MessageDialog.openError(null, messages[2], messages[1]);

					// gives up after three failed attempts
					if (failedAttempts < 3)
						return;

					// After the third failure the press is sent to the superclass as a cancel, so
					// JFace closes the dialog with CANCEL.
					buttonId = IDialogConstants.CANCEL_ID;

					if (interactive)
						return;
				}

			} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
				MessageDialog.openError(null, messages[4], messages[3]
						+ e.getMessage());
				// Returning keeps the dialog open after a hashing error; the finally block still
				// restores the cursor.
				return;
			} finally {
				ApplicationUtil.setArrowCursor();
			}
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * Only a one-character string is changed, XORed with 0x24; empty and longer strings come back
	 * as their plain character arrays.
	 */
	private static char[] toKeyChars(String str) {
		char[] key = str.toCharArray();
		if (key.length == 1) {
			key[0] = (char) (key[0] ^ 0x24);
		}
		return key;
	}

	// Decodes an obfuscated string constant.
	private static String decode(char[] str) {
		// Each char is XORed in place with a key picked by its position mod 5, so the keys repeat
		// every five chars; for example index 7 gives 7 % 5 = 2, so key 7.
		for (int i = 0; i < str.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 3;
				break;
			case 1:
				key = 109;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 36;
				break;
			default:
				key = 36;
				break;
			}
			str[i] = (char) (str[i] ^ key);
		}
		return (new String(str)).intern();
	}

}
