/*
 * Removes every filter selected in the part's table from the shared filter list in
 * ApplicationContext, marks the part dirty, and then refreshes the table so the removed rows
 * disappear.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$10 extends SelectionAdapter {
	final FilterFolderPart outer;

	FilterFolderPart$10(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		for (Object object : ((IStructuredSelection) this.outer.filterViewer.getSelection()).toArray()) {
			ApplicationContext.getInstance().getFilters().remove(object);
			// Dirty is set inside the loop, so an empty selection leaves the dirty flag unchanged.
			this.outer.dirtyable.setDirty(true);
		}
		this.outer.filterViewer.refresh();
	}
}
