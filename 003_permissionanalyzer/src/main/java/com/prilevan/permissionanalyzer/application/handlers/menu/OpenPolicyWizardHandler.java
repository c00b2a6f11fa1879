/*
 * Opens a filter page dialog on the shell and, when it returns 16, shows an information message
 * and then runs a second command through the handler service with one named parameter. Command
 * ids, parameter names and message texts all come from the labels table, which is built once at
 * class load by passing each literal through toXorChars and then decodeString. The command and
 * handler services are injected fields, so execute depends on the injector filling them before it
 * runs.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.FilterPage;
import com.prilevan.permissionanalyzer.application.MessageDialogs;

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

public class OpenPolicyWizardHandler {
	@Inject
	private ECommandService commandService;
	@Inject
	private EHandlerService handlerService;
	
	private static final String[] labels = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	
	@Execute
	public void execute(final MApplication application, Shell shell,
			IWorkbench workbench) {
		FilterPage filterPage = new FilterPage(shell);

		int modelResult = filterPage.open();
		
		// Only a return value of 16 from the filter page goes on; any other value leaves the
		// method without a message or a command.
		if(modelResult == 16){
			MessageDialogs.showMessage(MessageDialog.INFORMATION, labels[4],labels[0]);
			
			Map parameters = new HashMap();
			parameters.put( labels[1], labels[3]);

			// The command is created from the id in labels[2] with the one-entry parameter map;
			// executeHandler then runs whatever handler is active for that command.
			ParameterizedCommand command = commandService.createCommand(labels[2], parameters);

			handlerService.executeHandler(command);
		}
	}
	
	private static String decodeString(char[] chars) {
		char[] k = chars;
		for (int ix = 0, len = k.length; ix < len; ix++) {
			// Each character is XORed with a key chosen by its position modulo 5, so the five keys
			// repeat every five characters; the caller's array is changed in place and then turned
			// into an interned string.
			k[ix] = (char) (k[ix] ^ (ix % 5 == 1 ? 1 : (ix % 5 == 0 ? 0x4B : (ix % 5 == 3 ? 0x5D : (ix % 5 == 2 ? 0x3 : 0x44)))));
		}
		return new String(k).intern();// using intern() to reuse any strings already known
	}

	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		// Only a one-character input is XORed here; empty or longer inputs go to decodeString
		// unchanged.
		if(chars.length==1){
			chars[0] = (char) (chars[0] ^ 0x44);
		}
		return chars;
	}
}
