/*
 * Supplies the rows of the group viewer. The viewer input is cast to a List of Filter, and only
 * filters of the group id, group name and LDAP OU types are returned, in list order. dispose and
 * inputChanged do nothing, because no state is kept besides the part reference.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FilterMemberPart$22
  implements IStructuredContentProvider
{
  final FilterMemberPart part;
  
  FilterMemberPart$22(FilterMemberPart part)
  {
    this.part = part;
  }
  
  public void dispose() {}
  
  public void inputChanged(Viewer arg0, Object arg1, Object arg2) {}
  
  public Object[] getElements(Object inputElement)
  {
    // The input must be a List of Filter; anything else fails the cast.
    List<Filter> filters = (List)inputElement;
    List<Filter> myFilters = new ArrayList();
    Iterator iterator = filters.iterator();
    // a non-zero control flag takes the first element without checking for one
    boolean skipCheck = FilterMemberPart.controlFlag != 0;
    while (skipCheck || iterator.hasNext())
    {
      skipCheck = false;
      Filter filter = (Filter)iterator.next();
      // Filters of other types stay in the list but are not shown here. equals is called on
      // getType, so the type must be non-null.
      if ((filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) || (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) || (filter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU))) {
        myFilters.add(filter);
      }
    }
    // A new array is built on each call, so the viewer never holds the list itself.
    return myFilters.toArray();
  }
}
