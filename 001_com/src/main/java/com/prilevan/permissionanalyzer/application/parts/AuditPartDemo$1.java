/*
 * Handles a button selection by opening a directory chooser on the current display's active shell.
 * Only when the dialog closes with OK does it store the chosen file in the owning part's fileInfo
 * and show the chosen path in the captured text field; Cancel leaves both unchanged.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.DirectoryChooserDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

class AuditPartDemo$1 extends SelectionAdapter {
	final AuditPartDemo this$0;
	private final Text val$directoryText;
	
	AuditPartDemo$1(final AuditPartDemo demo, final Text directoryText) {
		super();
		this$0 = demo;
		val$directoryText = directoryText;
	}

	public void widgetSelected(SelectionEvent event) {
		
		DirectoryChooserDialog directoryChooserDialog = new DirectoryChooserDialog(Display.getCurrent().getActiveShell());
		
		if (directoryChooserDialog.open() == Window.OK) {
			this$0.fileInfo = directoryChooserDialog.getSelectedFile();
			val$directoryText.setText(directoryChooserDialog.getSelectedPath());
		}
	}
}
