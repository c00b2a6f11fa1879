/*
 * Opens an information dialog over the settings dialog's shell when its widget is selected, with
 * title and body taken from the two-entry messages table built at class load. The call blocks
 * until the user closes the dialog.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ShowInfoListener extends SelectionAdapter
{
  private static final String[] messages = {decodeString(prepareChars("")), decodeString(prepareChars(""))};

  final SettingsDialog settingsDialog;

  ShowInfoListener(final SettingsDialog settingsDialog)
  {
    this.settingsDialog = settingsDialog;
  }

  public void widgetSelected(final SelectionEvent e)
  {
    MessageDialog.openInformation(
      this.settingsDialog.getShell(), 
      messages[0], 
      messages[1]);
  }

	/**
	 * Each char is XORed in place with a value chosen by its index mod 5, so index 6 uses 117; the
	 * string is interned.
	 */
	private static String decodeString(char[] c) {
		int i = 0, len = c.length;
		while (i < len) {
			int x;
			switch (i % 5) {
			case 0:
				x = 104;
				break;
			case 1:
				x = 117;
				break;
			case 2:
				x = 49;
				break;
			case 3:
				x = 5;
				break;
			default:
				x = 88;
			}
			c[i] ^= x;
			i++;
		}
		return (new String(c)).intern();
	}

	private static char[] prepareChars(String string) {
    	char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 88;
		}
		return chars;
	}
}
