/*
 * Removes the elements selected in the group panel's filter viewer from the panel's filter list.
 * It then refreshes the viewer so the table matches the list.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMemberFilterListener extends SelectionAdapter {
	
	final GroupFilterPanel panel;
	
	RemoveMemberFilterListener(GroupFilterPanel panel) {
		this.panel = panel;
	}
		
	@Override
	public void widgetSelected(SelectionEvent e) {
		int flag = CounterHolder.flag;
		IStructuredSelection structuredSelection = (IStructuredSelection)
				panel.filterViewer.getSelection();
		// Alternates between checking for a next element and removing it
		boolean firstIter = flag == 0;
		for (Iterator<?> iterator = structuredSelection.iterator();;) {
			if (firstIter) {
				if (!iterator.hasNext()) {
					break;
				}
				firstIter = false;
			}
			else {
				panel.filters.remove(iterator.next());
				firstIter = true;
			}
		}
		// The viewer is refreshed once, after all removals.
		panel.filterViewer.refresh();
	}
	
}
