/*
 * Opens a ReportDialog for the first selected report when the report list is double-clicked, then
 * refreshes the viewer so changes show.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportDoubleClickListener implements IDoubleClickListener {

	final ReportListDialog dialog;

	ReportDoubleClickListener(ReportListDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void doubleClick(DoubleClickEvent event) 
	{
		IStructuredSelection selection = (IStructuredSelection) 
													dialog.reportViewer.getSelection();
		// A double-click with nothing selected does nothing.
		if (selection == null || selection.isEmpty())
			return;
		Report selectedReport = (Report) selection.getFirstElement();
		new ReportDialog(dialog.getShell(), selectedReport).open();
		// The refresh runs once open() returns.
		dialog.reportViewer.refresh();
	}

}
