/*
 * Opens a ReportDialog for the first selected Report in the ReportTableDialog's viewer on a
 * double-click, then refreshes that viewer.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportDoubleClickListener implements IDoubleClickListener {
	/**
	 * @see IDoubleClickListener#doubleClick(DoubleClickEvent)
	 */
	public void doubleClick(final DoubleClickEvent e) {
		final IStructuredSelection selection = (IStructuredSelection) dialog.reportViewer
				.getSelection();
		// The selection is read from the viewer, not from the event, and an empty selection does
		// nothing.
		if (selection != null && !selection.isEmpty()) {
			final Report report = (Report) selection.getFirstElement();
			final ReportDialog dialog2 = new ReportDialog(dialog.getShell(),
					report);
			dialog2.open();
			// The refresh runs after open returns, so edits made in the report dialog can show in
			// the table.
			dialog.reportViewer.refresh();
		}
	}

	final ReportTableDialog dialog;

	/**
	 * Create the listener.
	 */
	ReportDoubleClickListener(ReportTableDialog dialog) {
		this.dialog = dialog;
	}
}
