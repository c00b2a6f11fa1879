/*
 * Content provider that expects the viewer input to be a List of Filter objects. It returns only
 * those whose type is MEMBER_NAME, MEMBER_ID, OWNER_ID or MEMBER_REPORT, in list order. Each call
 * builds a new array, so a viewer refresh reflects changes made to the list since the last call.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

class FilterMemberPart$15 implements IStructuredContentProvider {
   final FilterMemberPart outer;

   FilterMemberPart$15(FilterMemberPart part) {
      super();
      this.outer = part;
   }

   /**
    * Holds no resources, so there is nothing to release.
    */
   public void dispose() {
   }

   public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
   }

   public Object[] getElements(Object input) {
      // A non-List input throws ClassCastException; an empty list yields an empty array.
      List filters = (List)input;
      ArrayList memberFilters = new ArrayList();
      Iterator iterator = filters.iterator();

      // Keep only the member-related filter types.
      while(iterator.hasNext()) {
         Filter filter = (Filter)iterator.next();
         if (filter.getType().equals(Filter.FilterType.MEMBER_NAME) || filter.getType().equals(Filter.FilterType.MEMBER_ID) || filter.getType().equals(Filter.FilterType.OWNER_ID) || filter.getType().equals(Filter.FilterType.MEMBER_REPORT)) {
            memberFilters.add(filter);
         }
      }

      return memberFilters.toArray();
   }
}
