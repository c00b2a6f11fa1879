package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public abstract class HeaderDialogBase extends Dialog {

	private Label titleLabel;
	private ImageComposite imagePanel;
	public static int compactMode = 0;


	private static final String[] headerStrings = { decryptString(toXorChars("")), decryptString(toXorChars("")) };

	/**
	 * Constructor
	 * 
	 * @param parentShell
	 */
	protected HeaderDialogBase(Shell parentShell) {
		super(parentShell);
	}

	/**
	 * Creates a header panel for the dialog
	 * 
	 * @param parent
	 *            The parent composite
	 * @param text
	 *            The description text
	 * @param image
	 *            The header image
	 * @return The composite for the dialog content below the header
	 */
	protected Control createHeader(Composite parent, String text, Image image) {
		Shell shell = parent.getShell();
		centerShell(shell);

		// Create the composite for the image and description
		Composite headerComposite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.heightHint = 70;
		headerComposite.setLayoutData(gd);

		headerComposite.setData(headerStrings[0], headerStrings[1]);

		// Configure the layout of the panel
		GridLayout layout = new GridLayout(2, false);
		layout.marginTop = 5;
		layout.marginLeft = 25;
		layout.horizontalSpacing = 30;
		headerComposite.setLayout(layout);

		imagePanel = new ImageComposite(headerComposite, image);

		titleLabel = new Label(headerComposite, SWT.NULL);
		titleLabel.setText(text);

		Composite separator = new Composite(parent, SWT.NONE);
		GridData sepGd = new GridData(GridData.FILL_BOTH);
		separator.setLayoutData(sepGd);

		return separator;
	}

	/**
	 * Centers the dialog on screen
	 * 
	 * @param shell
	 *            The dialog Shell
	 */
	protected void centerShell(Shell shell) {
		Rectangle screen = Display.getCurrent().getPrimaryMonitor().getBounds();
		Rectangle rect = shell.getBounds();
		int x = screen.x + (screen.width - rect.width) / 2;
		int y = screen.y + (screen.height - rect.height) / 2;
		shell.setLocation(x, y);
	}

	/**
	 * Sets the header text
	 * 
	 * @param text
	 *            The text to be used in the header
	 */
	protected void setHeaderText(String text) {

		titleLabel.setText(text);
		titleLabel.pack(true);
	}

	/**
	 * Sets the header image
	 * 
	 * @param image
	 *            The image to be used in the header
	 */
	protected void setHeaderImage(Image image) {
		imagePanel.setImage(image);
	}
	
	private static char[] toXorChars(String source){		
		char[] retVal =  source.toCharArray();
		if(retVal.length == 1){
		    retVal[0] ^= 'n';
		}		
		return retVal;
	}
	
	private static String decryptString(char[] buffer){

		char[] clearBytes = buffer;
		char[] secret = new char[]{(char) 51,(char) 102,(char) 104,(char) 78,(char) 110};		    
	    for(int i = 0,  len = clearBytes.length; len > i; i++){
	    	clearBytes[i] =  (char)(clearBytes[i] ^ secret[i%5]);
	    }
	   	    
	    String strVal = new String(clearBytes);
	    strVal = strVal.intern();

		return strVal;		
	}
	
	
}
