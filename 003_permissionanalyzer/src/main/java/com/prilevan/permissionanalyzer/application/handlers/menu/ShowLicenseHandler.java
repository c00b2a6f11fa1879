/*
 * Opens the license dialog on the shell supplied by the injector and does nothing else once it
 * closes.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.LicenseDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.di.UISynchronize;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.swt.widgets.Shell;

public class ShowLicenseHandler {
	@Execute
	public void execute(IProvisioningAgent agent, final Shell shell,
			UISynchronize synchronize, IWorkbench workbench) {

		LicenseDialog dialog = new LicenseDialog(shell);
		// The dialog's return code is not read, so OK and Cancel end the handler the same way.
		dialog.open();

	}

}
