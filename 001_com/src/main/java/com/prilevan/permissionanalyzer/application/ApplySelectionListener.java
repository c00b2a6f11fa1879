/*
 * When the attached checkbox changes, copies its state into the report dialog's shared filter sets
 * as strict mode. It then refreshes the tree viewer and expands every node, so the new filtering
 * shows immediately.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class ApplySelectionListener extends SelectionAdapter {

	final ReportDialog owner;
	
	ApplySelectionListener(ReportDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {		
		owner.filterSets.setStrictMode(owner.applyFilterSet3Button.getSelection());
		owner.treeViewer.refresh();
		owner.treeViewer.expandAll();
	}
}
