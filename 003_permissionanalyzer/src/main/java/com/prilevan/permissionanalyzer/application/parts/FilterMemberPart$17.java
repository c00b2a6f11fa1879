/*
 * Opens an OuSearchDialog over the outer part's group viewer. When the dialog returns its include
 * or exclude button code, the part is marked dirty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.OuSearchDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$17 extends SelectionAdapter {
   final FilterMemberPart outer;

   FilterMemberPart$17(FilterMemberPart part) {
      super();
      this.outer = part;
   }

   public void widgetSelected(SelectionEvent event) {
      // Needs a current display for the parent shell, so this must run on the UI thread that
      // delivers the event.
      OuSearchDialog dialog = new OuSearchDialog(Display.getCurrent().getActiveShell(), this.outer.groupViewer, true, null, true, true);
      int result = dialog.open();
      // Other codes, such as a cancel, leave the dirty flag unchanged.
      if (result == OuSearchDialog.INCLUDE_BUTTON_ID || result == OuSearchDialog.EXCLUDE_BUTTON_ID) {
         this.outer.dirtyable.setDirty(true);
      }

   }
}
