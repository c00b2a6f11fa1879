/*
 * Opens a ReportPage dialog and, only when it closes with return code 16, shows an information
 * message and then runs another command through the handler service with one named parameter. The
 * message texts, the command id and the parameter key and value all come from wizardStrings. That
 * table is built once at class load by passing each literal through toXorChars and then
 * decodeString.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ReportPage;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class OpenPolicyWizardHandler
{
	@Inject
	private ECommandService commandService;
	@Inject
	private EHandlerService handlerService;
	
    /**
     * Index roles: 2 and 4 go to the message dialog, 0 and 3 become the parameter key and value,
     * and 1 is the command id.
     */
    private static final String[] wizardStrings = new String[] {
    		decodeString(toXorChars("")),
    		decodeString(toXorChars("")),
    		decodeString(toXorChars("")),
            decodeString(toXorChars("")),
    		decodeString(toXorChars(""))
    };
	
	@Execute
	public void openPolicyWizard(MApplication application, Shell shell, IWorkbench workbench)
	{
		ReportPage wizard = new ReportPage(shell);
		int ret = wizard.open();
		// Any return code other than 16 ends the handler with no message and no command.
		if (ret == 16)
		{
			MessageDialogs.showMessage(MessageDialog.INFORMATION, wizardStrings[4], wizardStrings[2]);
			
			Map<String, String> parameters = new HashMap<String, String>();
	    	parameters.put(wizardStrings[0], wizardStrings[3]);
	    	// A new map is built on each call, so parameters never leak between runs;
	    	// executeHandler runs whatever handler is active for that command id.
	    	ParameterizedCommand command = commandService.createCommand(wizardStrings[1], parameters);
	    	handlerService.executeHandler(command);
		}
	}
	/**
	 * Only a one-character string is altered here, by XOR of its single char with 19; longer
	 * strings pass through as plain char arrays.
	 */
	private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 19);
        }
        return chars;
    }

    /**
     * Each char is XORed with one of five keys chosen by position modulo 5; for example position 7
     * gives 7 % 5 = 2 and key 46. The array is modified in place, and the result is interned so
     * equal strings share one instance.
     */
    private static String decodeString(final char[] chars) {
        final int keyLength = 5;
        int keyIndex;
        for (int pos = 0, len = chars.length; pos < len; pos++) {
            keyIndex = pos % keyLength;
            switch (keyIndex) {
            case 0:
                chars[pos] = (char) (chars[pos] ^ 39);
                break;
            case 1:
                chars[pos] = (char) (chars[pos] ^ 54);
                break;
            case 2:
                chars[pos] = (char) (chars[pos] ^ 46);
                break;
            case 3:
                chars[pos] = (char) (chars[pos] ^ 2);
                break;
            default:
                chars[pos] = (char) (chars[pos] ^ 19);
                break;
            }
        }
        return new String(chars).intern();
    }
}
