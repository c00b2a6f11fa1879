/*
 * Menu action that lets the user pick a report in a ReportListDialog, parented to the given
 * composite's shell. It then adds a MEMBER_REPORT filter built from the report's id and name.
 * Afterwards it refreshes the primary table and marks the part dirty. The filter's boolean is true
 * only for return code 4.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ReportListDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;

class FilterMemberPart$11$3 extends Action {
   final FilterMemberPart$11 menu;
   private final Composite mainContent;

   FilterMemberPart$11$3(FilterMemberPart$11 menuListener, Composite composite) {
      super();
      this.menu = menuListener;
      this.mainContent = composite;
   }

   public void run() {
      ReportListDialog dialog = new ReportListDialog(this.mainContent.getShell(), false, true);
      int result = dialog.open();
      // The selected report is read before the code check and is used only when the code is 4 or
      // 5.
      Report report = dialog.getSelectedReport();
      if (result == 4 || result == 5) {
         // The report id is stored as text in the value slot, with the report name as display
         // text.
         FilterStore.getInstance().getFilters().add(new Filter(Filter.FilterType.MEMBER_REPORT, result == 4, String.valueOf(report.getId()), report.getName()));
         this.menu.outer.primaryTable.refresh();
         this.menu.outer.dirtyable.setDirty(true);
      }

   }
}
