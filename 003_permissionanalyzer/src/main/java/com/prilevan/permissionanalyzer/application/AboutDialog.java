package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

/**
 * About dialog
 *
 */
public class AboutDialog extends HeaderDialogBase {
		
	/**
	 * Messages
	 */
	private static final String[] aboutStrings = {         
			decryptString(toXorChars("")),                  // 0   dialog title          
			decryptString(toXorChars("")),                  // 1   close button
			decryptString(toXorChars("")),                  // 2   versionLabel text
			decryptString(toXorChars("")), // 3   urlLink text
		    decryptString(toXorChars("")),                  // 4   copyrightLabel text    
		    decryptString(toXorChars("")),   	// 5   header text     	    
			decryptString(toXorChars("")),         // 6   link text
			decryptString(toXorChars("")),                  // 7   descLabel text
			decryptString(toXorChars(""))                // 8   urlLabel text
	};
	
	/**
	 * Constructor
	 * 
	 * @param parentShell  The parent Shell
	 */
	public AboutDialog(Shell parentShell) {
		super(parentShell);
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
		shell.setSize(450, 420);
		shell.setText(aboutStrings[0]);
	}

	/**
	 * Creates the dialog area
	 * 
	 * @param parent   The parent composite
	 * @return The dialog area
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		// createHeader returns the composite that sits below the header, and every row is added to
		// it rather than to parent; the cast needs that return value to be a Composite.
		Composite parentComposite = (Composite) super.createHeader(parent, 
			aboutStrings[5], ImageCache.getInstance().getImage(ImageKey.APP_ICON_48X48));
		
		// Configure background
		parent.setBackgroundMode(SWT.INHERIT_DEFAULT);
		// Set layout
		GridLayout layout = new GridLayout(2, false);
		// Two columns: each later Label/value pair fills one row, left then right, in creation
		// order.
		layout.marginTop = 30;
		layout.marginLeft = 30;
		layout.marginRight = 30;
		parentComposite.setLayout(layout);
		
		// Create the dialog components
		Label descLabel = new Label(parentComposite, SWT.NULL);
		GridData gd = new GridData();
		// Spanning both columns makes the description a row of its own, so versionLabel starts the
		// first label/value row.
		gd.horizontalSpan = 2;
		gd.heightHint = 100;
		descLabel.setLayoutData(gd);
		descLabel.setText(aboutStrings[7]);

		Label versionLabel = new Label(parentComposite, SWT.NULL);
		versionLabel.setText(aboutStrings[2]);
		GridData gd2 = new GridData();
		// The same 80-pixel width hint is used on each left-column label so the right-column
		// values line up.
		gd2.widthHint = 80;
		versionLabel.setLayoutData(gd2);

		Label version = new Label(parentComposite, SWT.NULL);
		// The version is read at runtime from the bundle returned by Activator.getBundleContext(),
		// so it needs that context to be set when the dialog opens.
		String versionText = Activator.getBundleContext().getBundle().getVersion().toString();
		version.setText(versionText);

		Label copyrightLabel = new Label(parentComposite, SWT.NULL);
		copyrightLabel.setText(aboutStrings[4]);
		GridData gd3 = new GridData();
		gd3.widthHint = 80;
		copyrightLabel.setLayoutData(gd3);		

		Link link = new Link(parentComposite, SWT.NONE);
		link.setText( aboutStrings[6]  );
		link.addListener(SWT.Selection, new LinkLaunchListener(this));

		Label urlLabel = new Label(parentComposite, SWT.NULL);
		urlLabel.setText(aboutStrings[8]);
		GridData gd4 = new GridData();
		gd4.widthHint = 80;
		urlLabel.setLayoutData(gd4);

		Link urlLink = new Link(parentComposite, SWT.NONE);
		urlLink.setText(aboutStrings[3]);
		// The second link uses PrefixedLinkListener instead, which is also given this dialog.
		urlLink.addListener(SWT.Selection, new PrefixedLinkListener(this));

	    // Return the  composite
		return parentComposite;
	}

	/**
	 * Adds the logo image and the close button
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		((GridLayout) parent.getLayout()).makeColumnsEqualWidth = false;
		((GridData) parent.getLayoutData()).horizontalAlignment = SWT.FILL;
		// The logo takes the first button-bar column; makeColumnsEqualWidth was turned off above
		// so it keeps its own width.
		new ImageComposite(parent, ImageCache.getInstance().getImage(ImageKey.LOGO));

		((GridLayout) parent.getLayout()).numColumns++;
		Composite separator = new Composite(parent, SWT.NONE);
		// FILL_HORIZONTAL lets this empty spacer take the spare width, which pushes the close
		// button to the right edge.
		GridData sepGd = new GridData(GridData.FILL_HORIZONTAL);
		sepGd.heightHint = 10;
		separator.setLayoutData(sepGd);

		((GridLayout) parent.getLayout()).numColumns++;
		// CANCEL_ID is made the default button, so in JFace pressing it or Enter closes the dialog
		// through cancelPressed.
		this.createButton(parent, IDialogConstants.CANCEL_ID, aboutStrings[1], true);
	}
	
	/**
	 * Returns the source characters unchanged unless there is exactly one, in which case that
	 * character is XORed with '/'.
	 */
	private static char[] toXorChars(String source){		
		char[] retVal =  source.toCharArray();
		if(retVal.length == 1){
		    retVal[0] ^= '/';
		}		
		return retVal;
	}
	
	private static String decryptString(char[] buffer){

		char[] clearBytes = buffer;
		// Each position i is XORed with secret[i % 5], in place on the array passed in; for
		// example index 7 uses secret[2], which is 89. The result is interned, so equal texts
		// share one String instance.
		char[] secret = new char[]{(char) 45,(char) 34,(char) 89,(char) 111,(char) 47};
		    
	    for(int i = 0,  len = clearBytes.length; len > i; i++){
	    	clearBytes[i] =  (char)(clearBytes[i] ^ secret[i%5]);
	    }
	   	    
	    String strVal = new String(clearBytes);
	    strVal = strVal.intern();

		return strVal;		
	}	

	
}
