/*
 * Shows the policy dialog and, only when it returns 16, shows an information message and then runs
 * a parameterized command through the injected command and handler services. The message texts,
 * the command id and its parameter all come from the labels array, which is built once when the
 * class loads.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.PolicyDialog;
import com.prilevan.permissionanalyzer.application.UserDialogs;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class OpenPolicyWizardHandler {

	@Inject
	private ECommandService commandService;

	@Inject
	private EHandlerService handlerService;

	private static final String[] labels = {
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")), 
		decode(toChars("")),
		decode(toChars(""))};

	@Execute
	public void openPolicyWizard(MApplication application, Shell shell, 
			IWorkbench workbench) {
		PolicyDialog dialog  = new PolicyDialog(shell); 
		int ret = dialog.open();
		// Any other return code ends the handler before the message is shown or the command is
		// run.
		if(ret != 16)
			return;
		UserDialogs.showMessage(SWT.ICON_INFORMATION, labels[4], labels[0]);
		Map<String, Object> parameters = new HashMap<>();
			parameters.put(labels[1], labels[3]);
		ParameterizedCommand command = 
				commandService.createCommand(labels[2], parameters);
		
		
		this.handlerService.executeHandler(command);
	}



	/**
	 * A one-char input has that char XORed with 3 here, before decode applies its own key to it.
	 */
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if(c.length == 1)
			c[0] ^= 3;

		return c;
	}

	/**
	 * XORs each char in place with a key picked by its index modulo 5, so index 7 uses 7 % 5 = 2
	 * and key 101; the result is interned.
	 */
	private static String decode(char[] c) {
		for(int i = 0, len = c.length; i < len; i++) {
			switch(i%5) {
			case (0): c[i] ^= 104; break;
			case (1): c[i] ^= 56; break;
			case (2): c[i] ^= 101; break;
			case (3): c[i] ^= 112; break;
			default: c[i] ^= 3;
			}
		}
		return new String(c).intern();
	}


}
