/*
 * Handles a double-click on the report table by reading the viewer's current selection and opening
 * a ReportDialog for its first element, with the owning dialog's shell as parent. An empty or null
 * selection does nothing.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Custom double-click listener, reacts on user doubleclilck action on report table row.
 *
 */
class ReportDoubleClickListener implements IDoubleClickListener {
    
    final ReportDialog2 reportDialog;
    
    /**
     * Default constructor.
     *
     * @param reportDialog Parent report dialog.
     */
    ReportDoubleClickListener(ReportDialog2 reportDialog) {
        this.reportDialog = reportDialog;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doubleClick(DoubleClickEvent event) {

        // The selection is cast to IStructuredSelection, and its first element is later cast to
        // Report, so the viewer must hold Report rows or a ClassCastException follows.
        IStructuredSelection ss = (IStructuredSelection) reportDialog.viewer.getSelection();
        if (ss == null || ss.isEmpty()) {
            return;
        }
        final Report report = (Report) ss.getFirstElement();
        
        ReportDialog reportDialog2 = 
        		new ReportDialog(reportDialog.getShell(), report);
        reportDialog2.open();
    }
}
