/*
 * Shows a confirmation dialog that the user can suppress for each preference. Each dialog is tied
 * to a HelpContext whose ordinal indexes a list of boolean flags in PermissionSettings. open shows
 * the dialog only when E4LifeCycle.restricted is false and that flag is true; otherwise it returns
 * OK_ID at once. The dialog area reuses BaseInfoDialog's info row with the title as its message
 * and adds a wrapped description. The button bar adds a pre-checked checkbox before Yes/No or
 * Close, and pressing any button clears the flag while dontShowAgain is true.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreferenceConfirmDialog extends BaseInfoDialog {

	
	private static Logger log = LoggerFactory.getLogger(PreferenceConfirmDialog.class.getName());
	
	private String title = null;
	
	private String message = null;
	
	private ImageKey icon = null;
	
	Button dontShowAgainButton = null;
	
	/**
	 * Starts true to match the checkbox, which is created selected, so pressing a button without
	 * touching the checkbox clears the preference.
	 */
	boolean dontShowAgain = true;
	
	private boolean wide = false;
	
	private HelpContext preference;

	public PreferenceConfirmDialog(final Shell parentShell, final String title, final String message, final ImageKey image, final boolean wide, final HelpContext preference) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.icon = image;
		this.wide = wide; 
		this.preference = preference;
	}
	
	/**
	 * Wide dialogs get a 600x280 shell and other dialogs 450x280, and compact mode forces the
	 * narrow size even when wide. The size is set here because createInfoArea centres the shell
	 * using its current bounds.
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
		if(wide) {
			newShell.setSize(600, 280);
			if(compactMode) newShell.setSize(450, 280);
		}else {
			newShell.setSize(450, 280);
		}
		newShell.setText(title);
	}
	
	protected Control createContents(Composite parent) {
		PermissionSettings setting = PermissionSettings.getInstance();
		List<Boolean> settings = (List<Boolean>)setting.getBoolFlags();
		// When the flag for this preference is false, an empty composite replaces the dialog's
		// normal contents.
		if(settings.get(preference.ordinal()) == true) {
			return super.createContents(parent);
		}else {
			return new Composite(parent, SWT.NONE);
		}
	}
	
	public int open() {
		if(E4LifeCycle.restricted == false && (Boolean)PermissionSettings.getInstance().getBoolFlags().get(preference.ordinal()) == true) {
			return super.open();	
		}else {
			return IDialogConstants.OK_ID;
		}
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite c = null;
		// The title, not the message, goes into the info row next to the icon; the returned
		// composite becomes the body that holds the description.
		c = (Composite) super.createInfoArea(parent, title, ImageCache.getInstance().getImage(icon));
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		GridLayout gl = new GridLayout(1, false);
		gl.marginTop = 30;
		gl.marginLeft = 30;
		gl.marginRight = 30;
		c.setLayout(gl);
		
		Label descriptionLabel = new Label(c, SWT.WRAP);
		GridData descriptionGridData = new GridData();
		// The width hint follows the shell size chosen in configureShell: 520 for wide, and 400
		// for narrow or compact.
		if(wide) {
			descriptionGridData.widthHint = 520;
			if(compactMode) descriptionGridData.widthHint = 400;
		}else {
			descriptionGridData.widthHint = 400;
		}
		descriptionLabel.setLayoutData(descriptionGridData);
		descriptionLabel.setText(message);
		
		return c;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		boolean isCompact = compactMode;
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		dontShowAgainButton = new Button(parent, SWT.CHECK);
		dontShowAgainButton.setText(texts3[2]);
		dontShowAgainButton.setSelection(true);
		GridData closeButtonGridData = new GridData();
		if(wide) {
			closeButtonGridData.widthHint = 360;
			if(isCompact) closeButtonGridData.widthHint = 300;
		}else {
			closeButtonGridData.widthHint = 300;
		}
		dontShowAgainButton.setLayoutData(closeButtonGridData);
		
		dontShowAgainButton.addSelectionListener(new DontShowAgainListener(this));

		((GridLayout) parent.getLayout()).numColumns++;
		// Wide dialogs offer Yes and No, with Yes as the default. Narrow dialogs get a single
		// default Close button, and compact wide dialogs get all three.
		if(wide) {
			createButton(parent, IDialogConstants.YES_ID, texts3[3], true);
			createButton(parent, IDialogConstants.NO_ID, texts3[4], false);
			if(!isCompact) return;
		}
		createButton(parent, IDialogConstants.CLOSE_ID, texts3[1], true);
	}
	
	protected void buttonPressed(int buttonId) {
		if (dontShowAgain == true) {
			try {
				PermissionSettings setting = PermissionSettings.getInstance();
				// Clearing the flag makes later open calls return OK_ID without showing the
				// dialog. Any exception is only logged, so the dialog still closes with the
				// pressed button's id.
				setting.getBoolFlags().set(preference.ordinal(), false);
				setting.refreshAsync(false);
			}catch(Exception e) {
				log.error(texts3[0], e);
			}
		}
		setReturnCode(buttonId);
		close();
	}

    private static final String[] texts3 = {
                /*:0*/    decode(toKeyChars("")),
                /*:1*/    decode(toKeyChars("")),
                /*:2*/    decode(toKeyChars("")),
                /*:3*/    decode(toKeyChars("")),
                /*:4*/    decode(toKeyChars("")),};

	private static char[] toKeyChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x47;
		}
		return chars;
	}

	// decodes an entry of the string table with a rotating five-value key
	private static String decode(char[] chars) {
		// Uses the same i % 5 rotation with this class's keys; index 3 takes 15.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 13;
				break;
			case 1:
				key = 25;
				break;
			case 2:
				key = 29;
				break;
			case 3:
				key = 15;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
