package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Selects a file with a dialog.
 */
class BrowseFileListener extends SelectionAdapter {

  final ImportSourceDialog owner;

	/**
	 * Creates a new listener for file selection.
	 */
	BrowseFileListener(ImportSourceDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		
		// Let user select a file.
		FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
		String defaultPath = dialog.open();
		if (defaultPath != null) {
			owner.pathText.setText(defaultPath);
		}
	}	
}
