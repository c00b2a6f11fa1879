/*
 * Opens a FirstUseDialog on the injected shell when the command runs; the injected application and
 * workbench are never used.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.FirstUseDialog;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.eclipse.swt.widgets.Shell;

public class FirstUseHandler {
	@Execute
	public void execute(MApplication application, Shell shell, IWorkbench workbench) {
		FirstUseDialog dialog = new FirstUseDialog(shell);
		dialog.open();
	}
}
