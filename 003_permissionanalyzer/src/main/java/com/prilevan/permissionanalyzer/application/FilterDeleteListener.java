package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected folder filters from the table of a {@link FolderFilterPanel}.
 */
class FilterDeleteListener extends SelectionAdapter {

	final FolderFilterPanel panel;

	FilterDeleteListener(FolderFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		removeSelected(panel.viewer, panel.filters);
	}

	/**
	 * Removes the filters selected in a filter table from the list the table shows, then refreshes the table.
	 */
	static void removeSelected(TableViewer viewer, List<?> filters) {
		IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		for (Iterator<?> iterator = selection.iterator(); iterator.hasNext();) {
			filters.remove(iterator.next());
		}
		viewer.refresh();
	}
}
