package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.io.IOException;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class HelpSelectionListener extends SelectionAdapter {

	/**
	 * Creates a new listener for help selection.
	 */
	HelpSelectionListener(ImportSourceDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		// Display selected type's help page.
		try {
			MessageTextDialog helpDialog;
			if (owner.typeCombo.getSelectionIndex() == 0) {
				helpDialog = new MessageTextDialog(owner.getShell(), messages[4], "", //$NON-NLS-1$
						ApplicationUtil.fetchUrlText(messages[0]));
			} else {
				helpDialog = new MessageTextDialog(owner.getShell(), messages[1], "", //$NON-NLS-1$
						ApplicationUtil.fetchUrlText(messages[5]));
			}
			helpDialog.open();

		} catch (IOException e) {
      ImportSourceDialog.logger.error(messages[2], e.getMessage());
  		UserDialogs.showMessage(SWT.ICON_ERROR,
					messages[6],
					messages[3] + e.getMessage());
		}
	}

  /** The dialog that owns this listener. */
  final ImportSourceDialog owner;

	private static final String[] messages = new String[] {
			decodeXor(toXorChars("")), // 0
			decodeXor(toXorChars("")), // 1
			decodeXor(toXorChars("")), // 2
			decodeXor(toXorChars("")), // 3
			decodeXor(toXorChars("")), // 4
			decodeXor(toXorChars("")), // 5
			decodeXor(toXorChars("")), // 6
	};

	private static char[] toXorChars(String text) {
		char[] chars = text.toCharArray();
		// Texts shorter than two characters get an extra mask on the first one
		if (chars.length == 1) {
			chars[0] ^= 1;
		}
		return chars;
	}

	private static String decodeXor(final char[] xorChars) {
		final char[] xor_key = {
			'>', 'r', 'E', 0x01, 0x01
		};
		//  For i in initial to limit
		for (int i = 0, limit = xorChars.length; i < limit; i++) {
			xorChars[i] = (char) (xorChars[i] ^ xor_key[i%5]);
		}
		return new String(xorChars).intern();
	}
	
}
