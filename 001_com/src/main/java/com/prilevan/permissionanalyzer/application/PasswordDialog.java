/*
 * Asks the user for a password in a JFace dialog and checks it before the dialog may close with
 * OK. The entered text is hashed by AesCipher and compared with the token held by
 * PermissionSettings. A match hands the plain text to PermissionSettings. A mismatch keeps the
 * dialog open until the third failure turns the press into a cancel. All shown strings come from
 * the static messages table, built once at class load by passing each entry through toCharBuffer
 * and then xorDecode.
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

public class PasswordDialog extends AbstractInfoDialog
{
	/**
	 * Created in createDialogArea, so it is null until the dialog area has been built;
	 * buttonPressed reads it.
	 */
	private Text passwordField;	
	/**
	 * Counts mismatches for this dialog instance and is never reset, so the limit of three spans
	 * every OK press.
	 */
	private int failedAttempts;
	
	/**
	 * Constructor
	 *
	 * @param shell Shell
	 */
	public PasswordDialog(Shell shell)
	{
		super(shell);
	}

	/**
	 * Configure the shell
	 *
	 * @param newShell Shell
	 */
	@Override
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		
		newShell.setImage(ImageCache.getInstance().getImage(ImageKey.USER_FILTER_16X16));

		newShell.setSize(600, 300);
		newShell.setText(messages[6]);
	}

	/**
	 * Create the dialog elements.
	 */
    @Override
	protected Control createDialogArea(Composite area)
	{
        Composite composite = (Composite) super.createHeader(area, messages[1], ImageCache.getInstance().getImage(ImageKey.USER_FILTER_48X48));
        
        // Indicate that child controls have transparent background.

		area.setBackgroundMode(SWT.INHERIT_DEFAULT);

		GridLayout gridLayout = new GridLayout(1, false);

		gridLayout.marginTop   = 10;
		gridLayout.marginLeft  =  7;
		gridLayout.marginRight =  7;

		composite.setLayout(gridLayout);

		Label label = new Label(composite, SWT.NONE);
		
		label.setText(messages[0]);

		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);

		gridData.heightHint = 30;

		label.setLayoutData(gridData);

		passwordField = new Text(composite, SWT.PASSWORD | SWT.SINGLE | SWT.BORDER);

		passwordField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	
		return composite;
	}

    /**
     * @see org.eclipse.jface.dialogs.Dialog#buttonPressed(int)
     */
    @Override
    protected void buttonPressed(int buttonId)
    {
   		if (buttonId == IDialogConstants.OK_ID)
   		{
	    	try
	    	{
	    		ApplicationUtil.setWaitCursor();
	    		
	    		// Only the hashes are compared, by String.equals; the plain text is stored only
	    		// after a match.
	    		if (!AesCipher.hashPassword(passwordField.getText()).equals(PermissionSettings.getInstance().getStoredToken()))
	    		{
		    		failedAttempts++;	    		
		    		MessageDialog.openError(null, messages[5], messages[3]);
					// Returning before super.buttonPressed leaves the dialog open; e.g. failures
					// one and two return here, while the third falls through with CANCEL_ID and
					// the dialog closes with the cancel return code.
					if (failedAttempts < 3)
					{
						return;
					}
					
					// Too many failed attempts: treat as cancel
		    		buttonId = IDialogConstants.CANCEL_ID;
	    		}
	    		else
	    		{
					PermissionSettings.getInstance().setText2(passwordField.getText());
	    		}
	    	}
	    	catch (NoSuchAlgorithmException | InvalidKeySpecException exception)
	    	{
				// A hashing failure shows the error and returns, so the dialog stays open and
				// failedAttempts is unchanged.
				MessageDialog.openError(null, messages[4], messages[2] + exception.getMessage());
				
				return;
	    	}
	    	finally
	    	{
	    		// Runs on every exit from the try, including both early returns, so the wait
	    		// cursor is always put back.
	    		ApplicationUtil.setArrowCursor();
	    	}
   		}
    	
    	// Reached for OK with a matching password, for the converted cancel and for any other
    	// button id; the base class then handles the id.
    	super.buttonPressed(buttonId);
    }
    
	/**
     * Converts an encoded string into a character buffer.
     */
    private static char[] toCharBuffer(String line)
    {
    	char[] buffer = line.toCharArray();
    	
    	// Only a one-character string gets this extra XOR with 0x68 before xorDecode; longer
    	// strings pass through unchanged.
    	if (buffer.length == 1)
    	{
    		buffer[0] = (char) (buffer[0] ^ (char) 0x68);
    	}
    	
    	return buffer;
    }
    
    /**
     * Decodes an encoded character buffer with a rotating XOR key.
     */
    private static String xorDecode(char[] buffer)
	{
		// The key cycles with period five on the position: index 7 takes the case-2 key 0x29 and
		// index 10 the case-0 key 0x61. The array is changed in place.
		for (int i = 0; i < buffer.length; i++)
		{
			char key = 0;

		    switch (i % 5) 
		    {
				case 0 : key = 0x61; break;
				case 1 : key = 0x33; break;
				case 2 : key = 0x29; break;
				case 3 : key = 0x22; break;
				case 4 : key = 0x68; break;
			}

			buffer[i] = (char) (buffer[i] ^ key);
		}

		// intern returns the pooled canonical instance of the decoded text.
		return new String(buffer).intern();
	}

	/**
	 * Built once during class initialisation, before any instance exists, so configureShell and
	 * createDialogArea can index it freely.
	 */
	private static final String[] messages=
    {
    	xorDecode(toCharBuffer("")), // 0 
    	xorDecode(toCharBuffer("")), // 1
    	xorDecode(toCharBuffer("")), // 2
    	xorDecode(toCharBuffer("")), // 3
    	xorDecode(toCharBuffer("")), // 4
    	xorDecode(toCharBuffer("")), // 5
    	xorDecode(toCharBuffer(""))  // 6
    };    
}
