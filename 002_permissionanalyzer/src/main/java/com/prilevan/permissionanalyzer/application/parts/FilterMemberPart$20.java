/*
 * Deletes each filter selected in the OU table from the shared filter list held by
 * ApplicationContext, marks the owning part dirty so the change can be saved, and redraws the
 * table.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$20 extends SelectionAdapter {
	final FilterMemberPart this$0;

	FilterMemberPart$20(FilterMemberPart permissionFilterPart) {
		this.this$0 = permissionFilterPart;
	}

	/**
	 * Go through the selection array and remove them one at a time, then refresh
	 * viewer.
	 */
	public void widgetSelected(SelectionEvent e) {
		Iterator iter = ((IStructuredSelection) this.this$0.ouViewer.getSelection()).iterator();
		while (iter.hasNext()) {
			// Each selected element is removed by equality, so one matching entry is dropped per
			// selected row.
			ApplicationContext.getInstance().getFilters().remove(iter.next());
			// The flag is set inside the loop, so an empty selection leaves the dirty state
			// untouched.
			this.this$0.dirtyable.setDirty(true);
		}
		// The viewer only re-reads its content provider on refresh, so without this the removed
		// rows stay visible.
		this.this$0.ouViewer.refresh();
	}
}
