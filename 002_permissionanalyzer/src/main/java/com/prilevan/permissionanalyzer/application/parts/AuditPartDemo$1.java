/*
 * Opens a FolderFilterDialog over the active shell when the control is selected. Only on OK does
 * it store the dialog's file in the owning part's selectedFile and show its path in the directory
 * text; on cancel both keep their previous values.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FolderFilterDialog;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;

class AuditPartDemo$1 extends SelectionAdapter {

	final AuditPartDemo	auditPart;
	private final Text	directoryText;

	AuditPartDemo$1(final AuditPartDemo auditPart, final Text directoryText)
	{
		this.auditPart = auditPart;
		this.directoryText = directoryText;
	}

	@Override
	public void widgetSelected(final SelectionEvent e)
	{
		final FolderFilterDialog dialog = new FolderFilterDialog(Display
				 .getCurrent().getActiveShell());
		if (dialog.open() == Window.OK)
		{
			// The file and the displayed path come from the same closed dialog, so the field and
			// the text stay in step.
			this.auditPart.selectedFile = dialog.getSelectedFile();
			this.directoryText.setText(dialog.getSelectedPath());
		}
	}

}
