package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the folder dialog that adds the chosen folders as filters to the table of a {@link FolderFilterPanel}.
 */
class SearchSelectionListener extends SelectionAdapter {

	final FolderFilterPanel panel;

	SearchSelectionListener(FolderFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		new FolderFilterDialog(Display.getCurrent().getActiveShell(), panel.viewer, true, true).open();
	}
}
