/*
 * Extends JFace's InputDialog so the user enters a wildcard and leaves with an include or exclude
 * choice rather than OK. The button bar holds optional Include and Exclude buttons, with return
 * codes 3 and 4, plus Cancel. Pressing Include or Exclude stores the entered text in this class's
 * own value field, sets the matching return code and closes. Callers read the choice from
 * getReturnCode and the text from getValue. Button and confirmation labels come from a table
 * decoded at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog showing input field with wilcards to define scope (directories) in which
 * a filter is to be included or excluded.
 */
public class WildcardInputDialog extends InputDialog {
	/** Button pressed to create include wildcard */
	public final static int INCLUDE_RETURN_CODE = 3;

	/** Button pressed to create exclude wildcard */
	public final static int EXCLUDE_RETURN_CODE = 4;

	/**
	 * Set only when Include or Exclude is pressed; it remains null after Cancel or any other way
	 * of closing.
	 */
	private String value;
	/**
	 * Both default to true, so the three-argument constructor shows both buttons.
	 */
	private boolean showInclude = true;
	private boolean showExclude = true;

	// ##################### Generated Code #############################

	private static final String[] buttonLabels = {
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer("")),
		xorDecode(toXorBuffer(""))
	};

	/**
	 * Constructor of the wildcard input dialog
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogMessage
	 */
	public WildcardInputDialog(Shell parentShell, String dialogTitle, String dialogMessage) {
		// No initial text and no validator are passed to InputDialog.
		super(parentShell, dialogTitle, dialogMessage, "", null); //$NON-NLS-1$
	}

	/**
	 * Constructor of the wildcard input dialog
	 * @param parentShell
	 * @param dialogTitle
	 * @param dialogMessage
	 * @param showInclude
	 * @param showExclude
	 */
	public WildcardInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, boolean showInclude, boolean showExclude) {
		super(parentShell, dialogTitle, dialogMessage, "", null); //$NON-NLS-1$
		this.showInclude = showInclude;
		this.showExclude = showExclude;
	}

	@Override
	protected Control createDialogArea(Composite parent){
		// Sets the shell icon before the standard message and text field are built.
		parent.getShell().setImage(ImageCache.getInstance().getImage(ImageKey.ADD_WILDCARD_16X16));
		return (Composite)super.createDialogArea(parent);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// Include is created as the default button, so Enter triggers it when it is shown; Exclude
		// is not the default.
		if (showInclude) {
			// create include button
			Button includeButton = createButton(parent, INCLUDE_RETURN_CODE, buttonLabels[1], true);
			includeButton.setImage(ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16));
			((GridData)includeButton.getLayoutData()).widthHint = 150;
			// Dialog's createButton gives each button GridData, which the cast above relies on.
			// The width is set to 150 and the button is then packed.
			includeButton.pack(true);
		}

		if (showExclude) {
			// create exclude button
			Button excludeButton = createButton(parent, EXCLUDE_RETURN_CODE, buttonLabels[0], false);
			excludeButton.setImage(ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16));
			((GridData)excludeButton.getLayoutData()).widthHint = 150;
			excludeButton.pack(true);
		}

		// create cancel button
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Read once per press and used below to decide whether handling stops after closing.
		int layoutFlag = AbstractInfoDialog.layoutFlag;

		// If the text contains the given substring, a confirmation appears. Declining returns at
		// once and leaves the dialog open with its text.
		if (getText().getText().contains("")) { //$NON-NLS-1$
			if(MessageDialog.openConfirm(null, buttonLabels[2], buttonLabels[3]) == false) {
				return;
			}
		}

		if (buttonId == INCLUDE_RETURN_CODE) {
			// The text is copied before close, since closing disposes the text widget.
			value = getText().getText();
			setReturnCode(INCLUDE_RETURN_CODE);
			close();
			// With layoutFlag zero, handling ends here; otherwise control goes on to the exclude
			// check and finally to super.buttonPressed.
			if (layoutFlag == 0) {
				return;
			}
		}

		if (buttonId == EXCLUDE_RETURN_CODE) {
			value = getText().getText();
			setReturnCode(EXCLUDE_RETURN_CODE);
			close();
			if (layoutFlag == 0) {
				return;
			}
		}

		// Cancel and any other id reach InputDialog's own handling.
		super.buttonPressed(buttonId);
	}

	@Override
	public String getValue(){
		// Returns this class's field, not the value InputDialog keeps for OK.
		return value;
	}

	// ################### Generated Code ###############################

	private static char[] toXorBuffer(String input) {
		// A one-character input is XORed with 0x29 before decoding.
		char[] out = input.toCharArray();
		if (out.length == 1) {
			char base = 0x29;
			out[0] = (char)((int)out[0] ^ base);
		}
		return out;
	}

	private static String xorDecode(char[] input) {
		for (int i = 0, len = input.length; i < len; i++) {
			input[i] = (char)(input[i] ^ getXorBase(i));
		}

		return new String(input).intern();
	}

	private static char getXorBase(int index) {
		// Index 3 gives 3 % 5 = 3, so the key is 0x7c.
		int code = index % 5;
		switch(code) {
			case 0:
				return (char)0x2;
			case 1:
				return (char)0x5e;
			case 2:
				return (char)0x3d;
			case 3:
				return (char)0x7c;
			default:
				return (char)0x29;
		}
	}
}
