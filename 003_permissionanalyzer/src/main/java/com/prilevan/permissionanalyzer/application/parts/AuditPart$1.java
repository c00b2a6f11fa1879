/*
 * Opens a folder filter dialog over the active shell when the widget is selected. If the user
 * confirms, it stores the chosen folder in the owning part's fileInfo and shows its path in the
 * directory field.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FolderFilterDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

class AuditPart$1 extends SelectionAdapter {
	private final Text directoryText;
	final AuditPart this$0;
	AuditPart$1(AuditPart p0, Text p1)
	{
		this.this$0 = p0;
		this.directoryText = p1;
		super();
	}
	public void widgetSelected(SelectionEvent e) {
		FolderFilterDialog fd = new FolderFilterDialog(Display.getCurrent().getActiveShell());
		// Cancelling the dialog leaves both the stored folder and the field text as they were.
		if(fd.open() == Window.OK) {
			this$0.fileInfo = fd.getSelectedFolder();
			directoryText.setText(fd.getSelectedPath());
		}
	}
}
