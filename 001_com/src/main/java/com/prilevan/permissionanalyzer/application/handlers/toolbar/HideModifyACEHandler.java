/*
 * Flips the application's debug flag and tells the user the new state. The handler reads the flag
 * from the PermissionSettings singleton, logs the inverted value and stores it, then starts an
 * asynchronous refresh. It then shows the dialog for the new state, or both dialogs in test mode.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.PermissionSettings;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HideModifyACEHandler {
	private final static Logger log = LoggerFactory.getLogger(HideModifyACEHandler.class.getName());

	public HideModifyACEHandler() {
	}

	@Execute
	public void toggleModifyAce(final Shell parent, final MPart part) {
		PermissionSettings settings = PermissionSettings.getInstance();

		// The new value is the negation of the stored one, so each run switches between on and
		// off.
		boolean debug = !settings.isDebug();

		log.info(strings[1] + debug);
		settings.setDebug(debug);
		settings.refreshAsync(false);

		// When debug becomes true, the first dialog appears and the method returns. In test mode
		// it falls through and the turn-off dialog is also shown; otherwise that dialog appears
		// only when debug is turned off.
		if (debug) {
			MessageDialog.openInformation(null, strings[ 0 ], strings[ 4 ]);
			if (!ModifyACEHandler.testMode)
				return;
		}
		MessageDialog.openInformation(null, strings[ 3 ], strings[ 2 ]);
	}

	private final static String [] strings = new String[ 5 ];
	static {
		strings[ 0 ] = xorDecode(toXorChars(""));
		strings[ 1 ] = xorDecode(toXorChars(""));
		strings[ 2 ] = xorDecode(toXorChars(""));
		strings[ 3 ] = xorDecode(toXorChars(""));
		strings[ 4 ] = xorDecode(toXorChars(""));
	}

	private static char[] toXorChars(String paramStr) {

		char[] xorChars = paramStr.toCharArray();

		if (xorChars.length == 1)
			xorChars[ 0 ] ^= 42;

		return xorChars;
	}

	// Reverses the position-dependent XOR applied to the string constants.
	private static String xorDecode(char [] xorChars) {

		for (int i = 0, n = xorChars.length; i < n; ++i) {
			switch(i % 5) {
			case 0:
				xorChars[ i ] ^= 123;
				break;
			case 1:
				xorChars[ i ] ^= 64;
				break;
			case 2:
				xorChars[ i ] ^= 13;
				break;
			case 3:
				xorChars[ i ] ^= 63;
				break;
			default:
				xorChars[ i ] ^= 42;
			}
		}
		return new String(xorChars).intern();
	}
}
