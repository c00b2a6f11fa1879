/*
 * Shows the drop-down menu attached to the given button whenever that button is selected.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class FilterMemberPart$12 extends SelectionAdapter {
   final FilterMemberPart outer;
   private final Button otherMemberFiltersButton;

   FilterMemberPart$12(FilterMemberPart part, Button button) {
      super();
      this.outer = part;
      this.otherMemberFiltersButton = button;
   }

   public void widgetSelected(SelectionEvent event) {
      // Expects a menu to be set on the button beforehand; getMenu returns null otherwise.
      this.otherMemberFiltersButton.getMenu().setVisible(true);
   }
}
