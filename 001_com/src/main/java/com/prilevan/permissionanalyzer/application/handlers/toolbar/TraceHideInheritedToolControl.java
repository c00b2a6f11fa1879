/*
 * Tool control that builds a check button with a decoded label and a 16x16 icon from the shared
 * image cache, and reports the button's latest state through isHideInherited. The injection
 * framework calls createControl after construction and supplies the parent composite and the part
 * and selection services. Those services go to the listener, which updates hideInherited on every
 * toggle.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import javax.annotation.PostConstruct;

import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class TraceHideInheritedToolControl {
	/**
	 * This field is package-private so the listener can write it. It starts false, which matches
	 * the button's unchecked start state.
	 */
	boolean hideInherited = false;
	private static final String buttonText = decode(toXorChars(""));
	@PostConstruct
	public void createControl(Composite parent, EPartService partService, ESelectionService selectionService) {
		final Button button = new Button(parent, SWT.CHECK );
		button.setText(buttonText);
		button.setImage(ImageCache.getInstance().getImage(ImageKey.BROWSE_16X16));
		button.setSelection(false); // default selection
		// The listener gets this instance, so its writes reach the same field that isHideInherited
		// reads.
		button.addSelectionListener(new TraceHideInheritedToolControl$1(this, button, partService, selectionService));
	}
	public boolean isHideInherited() {
		return hideInherited;
	}

    /**
     * A one-character input is XORed with the key for index 4 of decode; any other length is
     * returned unchanged.
     */
    private static char[] toXorChars(String plainText) {
          char[] xorChars = plainText.toCharArray();
          if(xorChars.length == 1) {
              xorChars[0] ^= 32;
          }
          return xorChars;
    }
       
    private static String decode(char[] xorChars) {        
        int xorLen = xorChars.length;
        
        // This uses the same per-index XOR scheme as the listener, with this class's own five keys
        // chosen by index modulo 5.
        for(int i = 0; i < xorLen; i++) {
            switch(i % 5) {
              case 0:  xorChars[i] ^= 3; break;
              case 1:  xorChars[i] ^= 59; break;
              case 2:  xorChars[i] ^= 6; break;
              case 3:  xorChars[i] ^= 7; break;
              default: xorChars[i] ^= 32; break;
            }            
        }
        
        return new String(xorChars).intern();
    }
}
