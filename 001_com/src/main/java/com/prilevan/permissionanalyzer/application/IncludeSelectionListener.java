/*
 * Copies a checkbox state from the report dialog into the shared filter sets as the
 * filters-enabled flag. It then refreshes the tree viewer and expands every node, so the filtered
 * content is visible.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class IncludeSelectionListener extends SelectionAdapter {

	final ReportDialog owner;
	
	IncludeSelectionListener(ReportDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {		
		owner.filterSets.setFiltersEnabled(owner.applyFilterSet1Button.getSelection());
		owner.treeViewer.refresh();
		owner.treeViewer.expandAll();
	}
}
