/*
 * Resets the application database as a progress task and reports the outcome to the user. After a
 * successful reset an information dialog is shown. If any exception occurs, it is logged through
 * the settings dialog's logger, and an error dialog shows the root cause message placed between
 * two fixed texts.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.logging.GUILogHandler;
import com.prilevan.permissionanalyzer.data.util.DBUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class ResetDatabaseRunnable implements IRunnableWithProgress {

	final RefreshSelectionListener owner;

	ResetDatabaseRunnable(RefreshSelectionListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			DBUtil.resetDatabase();
			// This is reached only when resetDatabase returns without throwing.
			MessageDialogs.showMessage(MessageDialog.INFORMATION, strings[1], strings[4]);
		} catch (Exception e) {
			SettingsDialog.logger.error(strings[2], e);
			// The message is strings[5], then the root cause text, then strings[0].
			MessageDialogs.showMessage(MessageDialog.ERROR, strings[3], strings[5] + GUILogHandler.rootCauseMessage(e) + strings[0]);
		}
	}

    /**
     * All six entries, indices 0 to 5, are used above, and they are built once when the class is
     * initialized.
     */
    private static final String[] strings = {
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars(""))
     };

    // Applies the single-character key to one-character literals before decoding.
    private static char[] toXorChars(String plain)
    {
        char[] encrypted = plain.toCharArray();
        if (encrypted.length == 1)
        {
           final int fixedKey = 'z';
           encrypted[0] = (char) (encrypted[0] ^ fixedKey);
        }
        return encrypted;
    }

    // Decodes an obfuscated literal with a repeating five-character XOR key.
    private static String decodeXorChars(char[] encrypted)
    {
        char[] decrypted = encrypted;
        // Each position i is XORed in place with the key chosen by i % 5, and the result is
        // interned.
        for (int i = 0, end = decrypted.length; end > i; ++i) 
        {
          int key;
          switch (i % 5) 
          {
            case 0:
              key = (int) '0';
              break;

            case 1:
              key = (int) '4';
              break;

            case 2:
              key = (int) '\b';
              break;

            case 3:
              key = (int) 'r';
              break;

            default:
              key = (int) 'z';
          }
          decrypted[i] = (char) (decrypted[i] ^ key);
        }
        return new String(decrypted).intern();
      }    
}
