package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FolderFilterDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

/**
 * Handle a click on the folder browse button. This will bring up a folder
 * filter dialog and show the selected folder.
 */
class AuditPart$1 extends SelectionAdapter {
	final AuditPart this$0;
	/** Text box that shows the directory path */
	private final Text directoryText;

	/**
	 * Constructor
	 */
	AuditPart$1(AuditPart this$0, Text directoryText) {
		this.this$0 = this$0;
		this.directoryText = directoryText;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events
	 * .SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Show a directory browse dialog
		FolderFilterDialog dlg = new FolderFilterDialog(Display.getCurrent().getActiveShell());
		if (dlg.open() == Window.OK) {
			// Set both data objects to the correct selection
			this.this$0.fileInfo = dlg.getSelectedFile();
			directoryText.setText(dlg.getSelectedPath());
		}
	}
}
