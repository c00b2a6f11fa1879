/*
 * Flips the encrypted flag in AppSettings, logs the new value, passes it on through
 * updateOnUiThread(false) and shows information dialogs about the change.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.AppSettings;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HideModifyACEHandler {
	private static final Logger logger = LoggerFactory.getLogger(HideModifyACEHandler.class.getName());

	@Execute
	public void toggleHideModifyACE(Shell shell, MPart part) {
		AppSettings settings = AppSettings.getInstance();

		/* Toggle encrypted flag */
		boolean encrypted = !settings.getEncrypted();
        logger.info(encodedNames[2] + encrypted);
		settings.setEncrypted(encrypted);
		settings.updateOnUiThread(false);
		// Turning the flag on shows one message and returns while flowCounter is zero. Turning it
		// off shows only the message at indexes 4 and 0.
		if(encrypted) {  
			MessageDialog.openInformation(null, encodedNames[1], encodedNames[3]);
			if(ModifyACEHandler.flowCounter == 0)
				return;
			
		}

		MessageDialog.openInformation(null, encodedNames[4], encodedNames[0]);
	}
    
	/**
	 * Index 2 is the log prefix, and the other indexes are dialog titles and messages.
	 */
	private static final String[] encodedNames = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};

	private static char[] toXorChars(String s) {
		char[] dst = s.toCharArray();
		if (dst.length == 1) {
			dst[0] ^= 10;
		}
		return dst;
	}

	/**
	 * Each character is XORed with a key that repeats every five positions, and the result is
	 * interned.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ (
				i%5 == 0 ? 92 : i%5 == 1 ? 90 : i%5 == 2 ? 20 :
				i%5 == 3 ? 28 : 10));
		}
		
		return new String(chars).intern();
	}
}
