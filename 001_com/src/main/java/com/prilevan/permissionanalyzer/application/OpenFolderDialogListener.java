/*
 * Opens a DirectoryChooserDialog on the active shell, bound to the permission panel's filter
 * viewer with two true options, when its control is selected; any filter changes happen inside
 * that dialog.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class OpenFolderDialogListener extends SelectionAdapter {
	
	final PermissionFilterPanel panel;
	
	OpenFolderDialogListener(PermissionFilterPanel panel) {
		this.panel = panel;
	}
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		DirectoryChooserDialog dialog = new DirectoryChooserDialog(Display.getCurrent()
				.getActiveShell(), panel.filterViewer, true, true);
		dialog.open();
	}
	
}
