/*
 * Opens the ACL details dialog over the outer part's group viewer for MEMBER_GROUP_ID filters.
 * When the dialog returns its include or exclude code, the part is marked dirty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$18 extends SelectionAdapter {
   final FilterMemberPart outer;

   FilterMemberPart$18(FilterMemberPart part) {
      super();
      this.outer = part;
   }

   public void widgetSelected(SelectionEvent event) {
      // Same call as the member-ID button except for the viewer, the filter type and a first flag
      // of true.
      AclDetailsDialog dialog = new AclDetailsDialog(Display.getCurrent().getActiveShell(), this.outer.groupViewer, Filter.FilterType.MEMBER_GROUP_ID, true, true, true);
      int result = dialog.open();
      // Any other return code leaves the dirty flag unchanged.
      if (result == AclDetailsDialog.INCLUDE_ID || result == AclDetailsDialog.EXCLUDE_ID) {
         this.outer.dirtyable.setDirty(true);
      }

   }
}
