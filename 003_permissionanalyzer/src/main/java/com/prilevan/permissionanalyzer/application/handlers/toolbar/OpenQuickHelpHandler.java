/*
 * Toolbar handler that opens the quick-help dialog, a PermissionHelpDialog parented to the shell
 * the framework injects.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.PermissionHelpDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

public class OpenQuickHelpHandler {
	/**
	 * Opens a new dialog window {@code PermissionHelpDialog}.
	 */
	@Execute
	public void openQuickHelp( 
			MApplication application, 
			Shell shell, 
			IWorkbench workbench)
	{
		// A new dialog is built on every execution, so no dialog state carries over between runs.
		PermissionHelpDialog dialog = new PermissionHelpDialog(shell);
		dialog.open();
	}
}
