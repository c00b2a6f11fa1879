package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.FileDialog;

class FileChooseListener extends SelectionAdapter {
	FileChooseListener(final ConnectionModeDialog dialog) {
		owner = dialog;
	}


	@Override
	public void widgetSelected(SelectionEvent event) {
		final FileDialog dialog = new FileDialog(owner.getShell(), SWT.OPEN);
		final String selected = dialog.open();
		if (selected != null)
			owner.pathText.setText(selected);
	}




	final ConnectionModeDialog owner;
}
