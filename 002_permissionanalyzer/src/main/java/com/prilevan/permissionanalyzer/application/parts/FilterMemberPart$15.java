/*
 * Supplies the member viewer's rows: it takes the input as the full filter list and keeps only the
 * member-name, member-ID, owner-ID and member-report filters, in their original order.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FilterMemberPart$15 implements IStructuredContentProvider {
    final FilterMemberPart part;

    FilterMemberPart$15(FilterMemberPart part) { this.part = part; }

    @Override
    public void dispose() { }

    @Override
    public Object[] getElements(Object list) {
        // Unchecked cast, so the input must be a List of Filter; the matches go into a new list,
        // and the shared list is only read.
        List<Filter> filterList = (List<Filter>)list;
        List<Filter> filterListTemp = new ArrayList<Filter>();

        for(Filter f : filterList) {
            if(f.getType().equals(Filter.FilterType.MEMBER_NAME) || f.getType().equals(Filter.FilterType.MEMBER_ID) || f.getType().equals(Filter.FilterType.OWNER_ID) ||
                    f.getType().equals(Filter.FilterType.MEMBER_REPORT))
                filterListTemp.add(f);
        }

        return filterListTemp.toArray();
    }

    @Override
    public void inputChanged(Viewer v, Object oldInput, Object newInput) { }
}
