/*
 * Menu command handler that the workbench runs to open the application's About dialog. The
 * injected shell is used as the dialog's parent.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.AboutDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

public class AboutHandler {
	
	@SuppressWarnings("static-method")
	@Execute
	public void openAboutDialog(MApplication app, Shell shell, IWorkbench workbench) {
		   
		new AboutDialog(shell).open();
	}
		

}
