/*
 * Content provider for the part's filter table. It scans the viewer input, the shared filter list,
 * and turns only folder-name and folder-path filters into rows. Filters of other types stay in the
 * list but are not shown here.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FilterFolderPart$12 implements IStructuredContentProvider {
	final FilterFolderPart outer;

	FilterFolderPart$12(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void dispose() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object[] getElements(Object inputElement) {
		// The cast relies on the viewer input being a List of filters, as the part passes
		// ApplicationContext's filter list; input that is not a List fails right here.
		List<Filter> filters = (List<Filter>) inputElement;

		/** Only folder name and folder path filters are shown */
		List<Filter> elements = new ArrayList<>();
		for (Filter filter : filters) {
			if ((filter.getFilterType()
					.equals(Filter.FilterType.FOLDER_NAME)) || (filter.
					getFilterType()
					.equals(Filter.FilterType.FOLDER_PATH))) {
				elements.add(filter);
			}
		}
		return elements.toArray();
	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput,
			Object newInput) {
	}
}
