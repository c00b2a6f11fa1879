/*
 * Supplies the rows of the OU table: the viewer's input is the full filter list, and getElements
 * returns only the filters of the three group-related member types, in their original order.
 * dispose and inputChanged do nothing because no state is kept between calls.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FilterMemberPart$22 implements IStructuredContentProvider {
	final FilterMemberPart this$0;

	FilterMemberPart$22(FilterMemberPart part) {
		this.this$0 = part;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.
	 * viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	@Override
	public void inputChanged(Viewer arg0, Object oldInput, Object newInput) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.
	 * Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		// The input must be a List of Filter; any other input fails this cast with
		// ClassCastException.
		List<Filter> filters = (List<Filter>) inputElement;
		List<Filter> groupFilters = new ArrayList<>();
		for (Filter filter : filters) {
			// Filters of any other type are dropped; a filter whose getType returns null would
			// throw a NullPointerException here.
			if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)
					|| filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)
					|| filter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
				groupFilters.add(filter);
			}
		}
		// A new array is built on each call, so an empty input list gives an empty table.
		return groupFilters.toArray();
	}
}
