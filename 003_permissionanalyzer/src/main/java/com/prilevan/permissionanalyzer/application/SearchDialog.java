/*
 * Asks the user for a search string. createDialogArea adds the base-class header, an optional
 * trial banner, a prompt, a single-line text field and a search button wired to
 * SelectDialogListener. buttonPressed copies the field's text into searchText before the base
 * class handles the button. After open returns, getSearchText gives the text as it was when a
 * dialog button was pressed, or whatever setSearchText stored. All fixed text comes from the
 * static labels table, which is built when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorRegistry;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

/**
 * Dialog for input of search string
 * 
 *
 */
public class SearchDialog extends HeaderDialogBase {
	Text searchField;
	/**
	 * Stays null until a dialog button is pressed or setSearchText is called.
	 */
	private String searchText;
	private int trialCount;
	
	/**
	 * Messages
	 */
	private static final String[] labels = new String[]{
	 decryptString(toXorChars("")),//0   trial text prefix, 
	 decryptString(toXorChars("")),//1   searchPrompt,  
	 decryptString(toXorChars("")),//2   trial label data key,
	 decryptString(toXorChars("")),//3   trial label data value, 	
	 decryptString(toXorChars("")),//4   trial text suffix, 	
	 decryptString(toXorChars("")),//5   headerText, 	
	 decryptString(toXorChars("")),//6   search button tooltip	
	 decryptString(toXorChars(""))  //7   dialog title
	};
	
	/***
	 * Constructor
	 * @param parentShell The parent Shell
	 */
	public SearchDialog(Shell parentShell, int trialCount) {
		super(parentShell);
		this.trialCount = trialCount;
	}
	
	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setImage(ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_16X16));
		shell.setSize(600, 300);
		shell.setText(labels[7]);		
	}

	/**
	 * Creates the dialog area
	 * 
	 * @param parent   The parent composite
	 * @return The dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite parentComposite = (Composite) super.createHeader(parent, 
				labels[5], ImageCache.getInstance().getImage(ImageKey.ACCESS_CONTROL_48X48));
		
		// Configure background
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Set layout
		GridLayout layout = new GridLayout(2, false);
		
		layout.marginTop = 10;
		layout.marginLeft = 7;
		layout.marginRight = 7;
		parentComposite.setLayout(layout);

		// The banner appears only when trialCount is 2 or more; for 1, 0 or negative values the
		// prompt row is first.
		if (trialCount > 1){
			Composite trialBanner = new Composite(parentComposite, SWT.NONE);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			// Spanning both columns gives the banner a full row above the prompt.
			gd.horizontalSpan = 2;
			gd.heightHint = 40;
			trialBanner.setLayoutData(gd);
			trialBanner.setLayout(new GridLayout(1, false));
			trialBanner.setBackground(ColorManager.getInstance().getColor(ColorKey.TRIAL_BANNER));
			Label trialLabel = new Label(trialBanner, SWT.NONE);
			// The banner text is labels[0], then the count, then labels[4]; for trialCount 3 the
			// count part is "3".
			trialLabel.setText(new StringBuilder(labels[0]).append(trialCount).append(labels[4]).toString());
			GridData gd2 = new GridData(GridData.FILL_HORIZONTAL);
			gd2.horizontalIndent = 20;
			gd2.verticalAlignment = SWT.CENTER;
			gd2.grabExcessVerticalSpace = true;					
			trialLabel.setLayoutData(gd2);
			// The trial label is tagged with the key/value pair from labels[2] and labels[3]
			// through setData.
			trialLabel.setData(labels[2], labels[3]);
		}

		// Create the dialog components
		Label searchLabel = new Label(parentComposite, SWT.NULL);
		searchLabel.setText(labels[1]);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);	
		gd.heightHint = 30;
		if (trialCount > 1)
			gd.verticalIndent = 10;
		// The prompt takes a full row, so the text field and the search button share the next row,
		// left and right.
		gd.horizontalSpan = 2;
		searchLabel.setLayoutData(gd);

		searchField = new Text(parentComposite, SWT.SINGLE | SWT.BORDER);
		GridData dd = new GridData(GridData.FILL_HORIZONTAL);
		searchField.setLayoutData(dd);
		
		Button button = new Button(parentComposite, SWT.PUSH);
		button.setImage(ImageCache.getInstance().getImage(ImageKey.SEARCH_16X16));
		button.setToolTipText(labels[6]);
		

		
		// The search button is given this dialog through SelectDialogListener.
		button.addSelectionListener(new SelectDialogListener(this));
		return parentComposite;
	}

	 
	@Override
	protected void buttonPressed(int buttonId) {
		// The text is read before super.buttonPressed because the base class may close the dialog
		// and dispose searchField. It is copied for every button id, including cancel.
		searchText = searchField.getText();
		super.buttonPressed(buttonId);
	}
	
	public String getSearchText() {
		return searchText;
	}

	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}
	private static char[] toXorChars(String source){		
		char[] retVal =  source.toCharArray();
		if(retVal.length == 1){
		    // Only single-character input is changed, by XOR with the character 0x1D; longer or
		    // empty input is returned as it is.
		    retVal[0] ^= '\u001D';
		}		
		return retVal;		
	}
	
	private static String decryptString(char[] buffer){

		char[] clearBytes = buffer;
		// Position i is XORed with secret[i % 5] in place; for example index 8 uses secret[3],
		// which is 96. The result is interned.
		char[] secret = new char[]{(char) 100,(char) 104,(char) 67,(char) 96,(char) 29};		    
	    for(int i = 0,  len = clearBytes.length; len > i; i++){
	    	clearBytes[i] =  (char)(clearBytes[i] ^ secret[i%5]);
	    }
	   	    
	    String strVal = new String(clearBytes);
	    strVal = strVal.intern();

		return strVal;		
	}

}
