/*
 * An edit dialog for a ShareEntry: a name field, a count spinner, and enabled, readable, writable
 * and executable checkboxes, with the spinner and checkboxes filled from the entry. On OK it
 * rejects an empty name. When the entry's slot index is 0 it also rejects a name that matches,
 * ignoring case, the folder path of any entry in the given list. Only after both checks pass are
 * the form values written back into the same entry object and the superclass handler run. Callers
 * read the edited entry through getProfile. All visible texts come from a label table built when
 * the class loads.
 */
package com.prilevan.permissionanalyzer.application;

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

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class ProfileDialog extends ImageMessageDialog {
	
	private Text nameText;
	private Button enabledButton;
	private Button readableButton;
	/**
	 * Package-visible, unlike the other controls; the modify listener added in createDialogArea
	 * receives this dialog.
	 */
	Spinner limitSpinner;
	private Button writableButton;
	private Button executableButton;
	/**
	 * Edited in place on a valid OK, so the caller's object changes; getProfile returns this same
	 * reference.
	 */
	private ShareEntry profile;
	/**
	 * Read only by the duplicate-name check in buttonPressed.
	 */
	private List<ShareEntry> profiles;
	
	private static Logger logger = LoggerFactory.getLogger(ProfileDialog.class.getName());
	
	/**
	 * Index use: 5 window title, 12 header, 7 intro text, 6, 8–11, 13 and 14 row labels, 2 and 4
	 * the empty-name error, 0, 1 and 3 the duplicate-name error.
	 */
	private static final String[] labels;
	
	static {
		labels = new String[] {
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
			decodeString(toKeyChars(""))
		};
	}
	
	/**
	 * profile must not be null; createDialogArea reads its count and flags.
	 */
	public ProfileDialog(Shell parentShell, ShareEntry profile, List<ShareEntry> profiles) {
		super(parentShell);
		this.profile = profile;
		this.profiles = profiles;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.SERVER_16X16));
		newShell.setSize(600, 350);
		newShell.setText(labels[5]);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createHeader(parent, labels[12], ImageCache.getInstance().getImage(ImageKey.SERVER_48X48));
		
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// Two columns, a label then its control, per row; the intro label spans both.
		GridLayout gl = new GridLayout(2, false);
		gl.marginTop=10;
		gl.marginLeft=7;
		gl.marginRight=7;
		composite.setLayout(gl);
		
		Label messageLabel = new Label(composite, SWT.WRAP);
		messageLabel.setText(labels[7]);
		GridData messageGridData = new GridData(GridData.FILL_HORIZONTAL);
		messageGridData.horizontalSpan=2;
		// Reserves height so the wrapped intro text does not squeeze the form rows.
		messageGridData.heightHint=80;
		messageLabel.setLayoutData(messageGridData);
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText(labels[8]);
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label dcLabel = new Label(composite, SWT.NONE);
		dcLabel.setText(labels[10]);
		Composite composite11 = new Composite(composite, SWT.NONE);
		composite11.setLayoutData(new GridData());
		GridLayout gl11 = new GridLayout(2, false);
		gl11.horizontalSpacing=10;
		// Negative margins cancel the nested layout's padding so the spinner lines up with the
		// controls in the other rows.
		gl11.marginLeft=-5;
		gl11.marginTop=-5;
		gl11.marginBottom=-5;
		composite11.setLayout(gl11);
		limitSpinner = new Spinner(composite11, SWT.BORDER);
		limitSpinner.setLayoutData(new GridData());
		limitSpinner.setMinimum(0);
		// The minimum is 0, and typed input is capped at two characters.
		limitSpinner.setTextLimit(2);		
		limitSpinner.setSelection(profile.getCount());
		// The listener runs on every change of the spinner value, whether typed or stepped.
		limitSpinner.addModifyListener(new TrialSelectionLimiter(this));
		Label nameLabel2 = new Label(composite11, SWT.NONE);
		nameLabel2.setLayoutData(new GridData());
		nameLabel2.setText(labels[9]);
		
		Label activeLabel = new Label(composite, SWT.NONE);
		activeLabel.setText(labels[13]);
		enabledButton = new Button(composite, SWT.CHECK);
		enabledButton.setLayoutData(new GridData());
		enabledButton.setSelection(profile.isEnabled());
		
		Label permissionsLabel = new Label(composite, SWT.NONE);
		permissionsLabel.setText(labels[11]);
		readableButton = new Button(composite, SWT.CHECK);
		readableButton.setLayoutData(new GridData());
		readableButton.setSelection(profile.isReadable());
		
		Label permissionsLabel2 = new Label(composite, SWT.NONE);
		permissionsLabel2.setText(labels[14]);
		writableButton = new Button(composite, SWT.CHECK);
		writableButton.setLayoutData(new GridData());
		writableButton.setSelection(profile.isWritable());
		
		Label permissionsLabel3 = new Label(composite, SWT.NONE);
		permissionsLabel3.setText(labels[6]);
		executableButton = new Button(composite, SWT.CHECK);
		executableButton.setLayoutData(new GridData());
		executableButton.setSelection(profile.isExecutable());
		
		return composite;
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			
			// Returning without calling super keeps the dialog open after the error box.
			if (nameText.getText().length() == 0) {
				MessageDialog.openError(null, labels[2], labels[4]);
				return;
			}
			
			// Only a new entry must not reuse the name of an existing one
			if (profile.getSlotIndex()==0) {
				// For example, an existing folder path "Docs" blocks the new name "docs"; the
				// message is labels[0] + name + labels[1].
				for(ShareEntry p : profiles) {
					if (p.getFolderPath().equalsIgnoreCase(nameText.getText())) {
						MessageDialog.openError(null, labels[3], new StringBuilder(labels[0]).append(nameText.getText()).append(labels[1]).toString());
						return;
					}
				}
			}
			
			// Cancel never reaches these setters, so the entry keeps its old values.
			profile.setFolderPath(nameText.getText());
			profile.setCount(limitSpinner.getSelection());
			profile.setEnabled(enabledButton.getSelection());
			profile.setReadable(readableButton.getSelection());
			profile.setWritable(writableButton.getSelection());
			profile.setExecutable(executableButton.getSelection());
		}
		// Reached for non-OK ids and for an OK that passed validation.
		super.buttonPressed(buttonId);
	}
	
	public ShareEntry getProfile() {
		return profile;
	}
	
	private static char[] toKeyChars(String str) {
		char[] k = str.toCharArray();
		if (k.length==1) {
			// Only a one-character input is changed, by XOR with 'a'.
			k[0] = (char)(k[0] ^ 'a');
		}
		return k;
	}
	
	// Removes the rotating XOR mask from an encoded string
	private static String decodeString(char[] p) {
		for (int i = 0, l = p.length; i < l; i++) {
			// The mask repeats every five characters, using K ) > y a by i%5.
			p[i] = (char)(p[i] ^ (char)(i%5==0?'K':i%5==1?')':i%5==2?'>':i%5==3?'y':'a'));
		}
		p = new String(p).intern().toCharArray();
		String s = (new String(p)).intern();
		p = null;
		return s;
	}
	
}
