/*
 * Shows a password prompt and lets the dialog finish with OK only after the typed text matches a
 * stored value. The static messages array is filled once when the class loads, and the UI code
 * reads its texts from it by index. createDialogArea builds the password field. buttonPressed
 * reads that field, hashes the text with PasswordCipher, compares it with AnalyzerSettings' stored
 * value and counts failures over repeated presses.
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

@SuppressWarnings("cast")
public class PasswordDialog extends HeaderDialogBase {

	private Text passwordField;
	/**
	 * Counts wrong entries for the life of this dialog instance and is never reset, so the third
	 * mismatch in total ends the dialog as a cancel.
	 */
	private int failedAttempts;
	private static final String[] messages;
	static {
		messages = new String[] {decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")), decryptString(toXorChars("")) };
	}

	public PasswordDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.USER_FILTER_16X16));
		newShell.setSize(600, 300);
		newShell.setText(messages[0]);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createHeader(parent, messages[6], ImageCache.getInstance().getImage(ImageKey.USER_FILTER_48X48));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		container.setLayout(layout);
		Label l1 = new Label(container, SWT.NONE);
		l1.setText(messages[5]);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 30;

		l1.setLayoutData(gd);
		passwordField = new Text(container, SWT.SINGLE | SWT.PASSWORD | SWT.BORDER);
		passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		return container;
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			try {
				ApplicationUtil.setWaitCursor();
				// The hash is compared with the stored string by equals, so the stored value must
				// have the same encoded form that hashPassword returns.
				String encodedPass = PasswordCipher.hashPassword(passwordField.getText());
				String storedVal = AnalyzerSettings.getInstance().readStoredValue();
				if (encodedPass.equals(storedVal) == false) {
					failedAttempts++;
					MessageDialog.openError(null, messages[3], messages[2]);
					// After one or two failures the method returns before super.buttonPressed, so
					// the dialog stays open. On the third failure failedAttempts == 3, and the id
					// is switched to CANCEL_ID so the base class cancels.
					if (failedAttempts < 3) {
						return;
					} else {
						buttonId = IDialogConstants.CANCEL_ID;
					}
				} else {
					AnalyzerSettings.getInstance().setWorkingDir(passwordField.getText());
				}

			} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
				// A hashing failure also returns early: the dialog stays open and the failure
				// count is unchanged. The finally block still restores the arrow cursor.
				MessageDialog.openError(null, messages[1], messages[4] + e.getMessage());
				return;
			} finally {
				ApplicationUtil.setArrowCursor();
			}
		}
		super.buttonPressed(buttonId);
	}

	private static char[] toXorChars(String s) {
		char[] toBeDecoded = s.toCharArray();
		// Only a one-character string gets this extra XOR with 79; any other length comes back as
		// an unchanged char array.
		if (toBeDecoded.length == 1) {
			toBeDecoded[0] = (char) (toBeDecoded[0] ^ 79);
		}
		return toBeDecoded;
	}

	private static String decryptString(char[] toBeDecoded) {
		for (int i = 0, len = toBeDecoded.length; i < len; i++) {
			// xor each char with the key for its position
			char c = toBeDecoded[i];
			// The key cycles with the position modulo 5. For example, index 7 gives 7 % 5 == 2 and
			// an XOR with 85. The array is rewritten in place before it is turned into an interned
			// String.
			switch (i % 5) {
			case 0:
				toBeDecoded[i] = (char) (c ^ 92);
				break;
			case 1:
				toBeDecoded[i] = (char) (c ^ 122);
				break;
			case 2:
				toBeDecoded[i] = (char) (c ^ 85);
				break;
			case 3:
				toBeDecoded[i] = (char) (c ^ 20);
				break;
			default:
				toBeDecoded[i] = (char) (c ^ 79);
			}
		}
		return (new String(toBeDecoded)).intern();
	}

}
