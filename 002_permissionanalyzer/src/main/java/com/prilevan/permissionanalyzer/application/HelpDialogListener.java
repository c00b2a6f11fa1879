/*
 * Shows an information box when the widget it listens to is selected. At class load it builds two
 * message strings by XOR-ing each character of a literal. Each selection opens a JFace information
 * dialog over the settings dialog's shell, using the second string as the title and the first as
 * the body.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

   class HelpDialogListener extends SelectionAdapter{

		final SettingsDialog dialog;
		private static final String[] messages;
		
		static {
			// The static initializer runs once per class load, so every listener instance shares
			// this decoded pair and no decoding happens per click.
			messages = new String[]{
					xorDecode(toXorChars("")),
					xorDecode(toXorChars(""))
			};
		}
		
		// Flips the first character of strings shorter than two characters.
		private static char[] toXorChars(String s) {
			char[] c = s.toCharArray();
			if (c.length == 1) {
				 // The single-character flip uses 77, the same value as the key for index 4.
				 c[0] = (char) (c[0] ^ 77);
			}
			return c;
		}
		
		// Applies the rotating five-value XOR key to every character.
		private static String xorDecode(char[] e) {
		    for (int i = 0, len = e.length; i < len; i++) {
		    	// The key repeats every five characters: indexes 0 and 5 use 7, indexes 1 and 6
		    	// use 41, index 2 uses 18 and index 4 uses 77. XOR is its own inverse, so applying
		    	// the same key twice restores the input.
		    	e[i] = (char) (e[i] ^ (char) ((i%5==0) ? 7: (i%5==1) ? 41: (i%5==2) ? 18: (i%5==3) ? 50: 77));
		    }
		    return new String(e).intern();
		}
	    
	    HelpDialogListener(SettingsDialog dialog) {
	        this.dialog = dialog;
	    }

	    @Override
	    public void widgetSelected(SelectionEvent e) {
	        MessageDialog.openInformation(dialog.getShell(),
	        	messages[1],
	        	messages[0]);
	    }
	}
