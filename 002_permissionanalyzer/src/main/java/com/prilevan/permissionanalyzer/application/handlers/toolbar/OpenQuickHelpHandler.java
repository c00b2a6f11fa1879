/*
 * Each time the command runs, this creates a new help dialog parented to the injected shell and
 * opens it; the application and workbench arguments are unused.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.HelpDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

/**
 * Opens help dialog
 */
public class OpenQuickHelpHandler {

	@Execute
	public void openHelp(MApplication app, Shell shell, IWorkbench wb) { 
		
		HelpDialog qhd = new HelpDialog(shell);
		qhd.open();
		
	}
}
