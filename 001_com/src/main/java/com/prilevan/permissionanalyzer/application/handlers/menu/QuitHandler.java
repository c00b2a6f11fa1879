/*
 * Asks the user to confirm, and closes the workbench only when the confirmation dialog returns
 * true. The dialog title and message come from the messages array, which is filled once at class
 * load by passing two literals through toXorChars and decodeString.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class QuitHandler
{
	private static final String[] messages;
	
	static
	{
		messages = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
		};
	}
	
	@Execute
	public void quit(IWorkbench workbench, Shell shell)
	{
		// openConfirm takes the title first (messages[0]) and the message second (messages[1]);
		// dismissing the dialog in any way other than OK leaves the workbench open.
		if (MessageDialog.openConfirm(shell, messages[0], messages[1]))
		{
			workbench.close();
		}
	}
	/**
	 * Only a one-character input is changed, by XOR with 119.
	 */
	private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 119);
        }
        return chars;
    }

    /**
     * XORs each char with 20, 77, 77 or 119 by position modulo 5 (keys for indexes 0 to 4, with 66
     * at index 1), modifying the array in place before interning the result.
     */
    private static String decodeString(final char[] chars) {
        final int keyLength = 5;
        int keyIndex;
        for (int pos = 0, len = chars.length; pos < len; pos++) {
            keyIndex = pos % keyLength;
            switch (keyIndex) {
            case 0:
                chars[pos] = (char) (chars[pos] ^ 20);
                break;
            case 1:
                chars[pos] = (char) (chars[pos] ^ 66);
                break;
            case 2:
                chars[pos] = (char) (chars[pos] ^ 77);
                break;
            case 3:
                chars[pos] = (char) (chars[pos] ^ 77);
                break;
            default:
                chars[pos] = (char) (chars[pos] ^ 119);
                break;
            }
        }
        return new String(chars).intern();
    }
}
