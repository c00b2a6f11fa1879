/*
 * Shows a confirm or notice message that the user can turn off. open and createContents both read
 * the boolean flag at settingKey's ordinal in AnalyzerSettings; when it is false, no window is
 * shown and OK is returned, and in demo mode open returns OK without checking. When the dialog is
 * shown, it has a header, a wrapped message, a checkbox, and either Yes/No or Close buttons; wide
 * and compactMode pick the sizes and which buttons appear. Any button press while persistChoice is
 * true writes false into that flag and refreshes the UI. The pressed button id then becomes the
 * result of open.
 */
package com.prilevan.permissionanalyzer.application;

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

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

public class ConfirmDialog extends HeaderDialogBase {

	/**
	 * Used only to log a failure to save the setting in buttonPressed.
	 */
	private static Logger logger =  LoggerFactory.getLogger(ConfirmDialog.class.getName());
	private String title;
	private String message;
	private ImageKey imageKey;
	Button checkButton;
	/**
	 * Starts true, matching the checkbox, which is created already selected; buttonPressed saves
	 * the setting only while this is true.
	 */
	boolean persistChoice = true;

	private boolean wide;
	/**
	 * Its ordinal is the index into AnalyzerSettings' boolean flags, so reordering the HelpContext
	 * constants changes which flag a dialog reads and writes.
	 */
	private HelpContext settingKey;

	/**
	 * Constructor
	 * 
	 * @param parentShell  The parent's shell
	 * @param title        The dialog title
	 * @param message      The warning shown in the dialog
	 * @param imageKey     The image associated with the dialog
	 */
	public ConfirmDialog(Shell parentShell, String title, String message, ImageKey imageKey, boolean wide,
			HelpContext settingKey) {
		super(parentShell);
		this.title = title;
		this.message = message;
		this.imageKey = imageKey;
		this.wide = wide;
		this.settingKey = settingKey;
	}
	
	/**
	 * Configure the shell
	 * 
	 * @param shell  The shell to configure
	 */
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.APP_ICON_16X16));
		if (wide) {
			// Wide dialogs are 600 pixels wide, but when compactMode is nonzero they drop to the
			// same 450 used for narrow ones.
			shell.setSize(600, 280);
			if (HeaderDialogBase.compactMode != 0)
				shell.setSize(450, 280);
		} else
			shell.setSize(450, 280);
		shell.setText(title);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		// This repeats the check in open, so a dialog whose flag is off builds only an empty
		// composite and no message or buttons.
		boolean show = AnalyzerSettings.getInstance().getBooleanFlags().get(this.settingKey.ordinal());
		if (show)
			return super.createContents(parent);
		else
			return new Composite(parent, 0);
	}
	
	@Override
	public int open() {
		// Demo mode returns OK before the settings are read, so nothing is shown and no flag
		// changes.
		if (E4LifeCycle.demoMode)
			return OK;
		boolean show = AnalyzerSettings.getInstance().getBooleanFlags().get(this.settingKey.ordinal());
		if (show)
			return super.open();
		else
			return OK;
	}

	/**
	 * Creates the dialog area
	 * 
	 * @param parent   The parent composite
	 * @return The dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createHeader(parent, this.title, 
				ImageCache.getInstance().getImage(this.imageKey));
		
		// Configure background
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		// Set layout
		GridLayout layout = new GridLayout(1, false);
		layout.marginTop = 30;
		layout.marginLeft = 30;
		layout.marginRight = 30;
		parentComposite.setLayout(layout);

		// Create the dialog components
		Label fixedLabel = new Label(parentComposite, SWT.WRAP);

		GridData gd = new GridData();
		// A SWT.WRAP label needs a width hint to wrap; it is 520 only for wide, non-compact
		// dialogs and 400 otherwise, following the shell widths set in configureShell.
		if (wide) {
			gd.widthHint = 520;
			if (HeaderDialogBase.compactMode != 0)
				gd.widthHint = 400;
		} else
			gd.widthHint = 400;
		fixedLabel.setLayoutData(gd);
		fixedLabel.setText(this.message);		
		
		return parentComposite;
	}		
	
	/**
	 * Creates the dialog buttons
	 * 
	 * @param parent   The parent composite
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		boolean compact = HeaderDialogBase.compactMode != 0;

		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;

		// Add a check box to avoid showing the dialog again
		checkButton = new Button(parent, SWT.CHECK);
		// The checkbox is the first cell of the button bar, and its text comes from messages[1].
		checkButton.setText(messages[1]);
		checkButton.setSelection(true);
		GridData gdCheckbox = new GridData();
		if (wide) {
			gdCheckbox.widthHint = 360;
			if (compact)
				gdCheckbox.widthHint = 300;
		} else
			gdCheckbox.widthHint = 300;
		checkButton.setLayoutData(gdCheckbox);
		// The listener is given this dialog.
		checkButton.addSelectionListener(new CheckboxSelectionListener2(this));

		// Add the dialog buttons
		((GridLayout) parent.getLayout()).numColumns++;
		// Wide and not compact gives Yes and No only. Wide and compact falls through and also adds
		// Close. Not wide gives Close alone.
		if (wide) {
			this.createButton(parent, IDialogConstants.YES_ID, messages[2], true);
			this.createButton(parent, IDialogConstants.NO_ID, messages[3], false);
			if (!compact)
				return;
		}
		this.createButton(parent, IDialogConstants.CLOSE_ID, messages[0], true);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Every button id, Yes, No or Close alike, stores false for this flag when persistChoice
		// is set, so the dialog is not shown again.
		if (this.persistChoice) {
			try {
				boolean showAgain = false;
				AnalyzerSettings.getInstance().getBooleanFlags().set(settingKey.ordinal(), Boolean.valueOf(showAgain));
				// refreshUi(false) is called right after the flag changes so that the rest of the
				// UI picks up the new value.
				AnalyzerSettings.getInstance().refreshUi(false);
			} catch (Exception ex) {
				// A failure while saving is only logged; the dialog still records the button and
				// closes.
				logger.error(ConfirmDialog.messages[4], ex);
			}
		}
		// The return code is set before close so that open returns this button id, for example
		// YES_ID or NO_ID.
		this.setReturnCode(buttonId);
		this.close();
	}

	/**
	 * Messages
	 */
	private static final String[] messages = { 
	          decryptString(toXorChars("")),  // 0 close button       
		      decryptString(toXorChars("")),//1 check box text
		      decryptString(toXorChars("")),  // 2 yes button
		      decryptString(toXorChars("")),  // 3 no button
		      decryptString(toXorChars("")) };// 4 error log message
	
	/**
	 * Although the messages table is declared below the methods, it is a static initializer, so it
	 * is filled when the class loads, before any dialog uses it. Input of length one has its
	 * character XORed with 'N'; any other length is returned unchanged.
	 */
	private static char[] toXorChars(String source){		
		char[] retVal =  source.toCharArray();
		if(retVal.length == 1){
		    retVal[0] ^= 'N';
		}		
		return retVal;		
	}
	
	private static String decryptString(char[] buffer){

		char[] clearBytes = buffer;
		// Same scheme as the other dialogs with its own five-character key; for example index 6 is
		// XORed with secret[1], which is 22.
		char[] secret = new char[]{(char) 9,(char) 22,(char) 35,(char) 90,(char) 78};		    
	    for(int i = 0,  len = clearBytes.length; len > i; i++){
	    	clearBytes[i] =  (char)(clearBytes[i] ^ secret[i%5]);
	    }
	   	    
	    String strVal = new String(clearBytes);
	    strVal = strVal.intern();

		return strVal;		
	}

	
}
