/*
 * Handles a click that opens a FolderFilterDialog over the active shell; when open() returns 0 it
 * stores the chosen folder on the owning AuditPartDemo and puts its path in the directory text
 * field.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FolderFilterDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

class AuditPartDemo$1 extends SelectionAdapter {
	final AuditPartDemo this$0;
	private final Text val$directoryText;

	AuditPartDemo$1(AuditPartDemo demo, Text directoryText) {
		this.this$0 = demo;
		this.val$directoryText = directoryText;
	}

	public void widgetSelected(SelectionEvent e) {
		FolderFilterDialog ofd = new FolderFilterDialog(Display.getCurrent().getActiveShell());
		// Any other result leaves both the stored folder and the text unchanged.
		if (ofd.open() == 0) {
			this.this$0.selectedFolder = ofd.getSelectedFolder();
			this.val$directoryText.setText(ofd.getSelectedPath());
		}
	}
}
