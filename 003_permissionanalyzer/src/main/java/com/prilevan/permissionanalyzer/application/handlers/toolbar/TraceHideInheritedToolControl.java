/*
 * Toolbar control with a check button that toggles the hideInherited flag. The flag starts false.
 * Within this package it is written only by the button's listener, and other code reads it through
 * getHideInherited. The button text is built once at class load, and the icon comes from the
 * shared ImageCache.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TraceHideInheritedToolControl {
	
	/**
	 * Package-private so the listener in this package can assign it directly without a setter.
	 */
	boolean hideInherited;
	private static final String buttonText = xorDecode(toXorChars(""));	
	
	public TraceHideInheritedToolControl( ) {
		// Starting at false matches the button's initial unchecked state.
		this.hideInherited = false;
	}
	
	@PostConstruct
	public void createToolControl(
		final Composite parent, 
		final EPartService partService,
		final ESelectionService selectionService) 
	{		
		Button btnFilterFiles = new Button(parent, SWT.CHECK);
		btnFilterFiles.setText(buttonText);
		btnFilterFiles.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		
		// Unchecked at start, so the button and hideInherited agree until the first click.
		btnFilterFiles.setSelection(false);
		// The listener receives this control, the button and both injected services, because it
		// runs after injection has finished.
		btnFilterFiles.addSelectionListener(new TraceHideInheritedToolControl$1(this, btnFilterFiles, partService, selectionService));
	}

	public boolean getHideInherited() {
		return hideInherited;
	}
	/**
	 * Returns the string's characters as an array; a one-character input also has that character
	 * XORed with this file's one-byte key.
	 */
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x38;
}
return buf;
}

/**
 * XORs in place with a five-entry key chosen by index mod 5, then interns the result.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 28; break;
         case 1: dec[i] ^= (int) 52; break;
         case 2: dec[i] ^= (int) 4; break;
         case 3: dec[i] ^= (int) 13; break;
         default: dec[i] ^= (int) 56; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
