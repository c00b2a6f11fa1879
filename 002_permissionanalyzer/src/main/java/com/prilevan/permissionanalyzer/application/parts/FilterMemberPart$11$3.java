/*
 * Menu action that lets the user pick a report in a report table dialog. On return code 4 or 5 it
 * appends a member-report filter that uses the report's id as the value and its name as the label,
 * then refreshes the member viewer and flags the part dirty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ReportTableDialog;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Composite;

class FilterMemberPart$11$3 extends Action {
    final FilterMemberPart$11 listener;
    private final Composite mainContent;

    FilterMemberPart$11$3(FilterMemberPart$11 listener, Composite mainContent) { this.listener = listener; this.mainContent = mainContent; }

    @Override
    public void run() {
        ReportTableDialog reportTableDialog = new ReportTableDialog(mainContent.getShell(), false, true);
        int ok = reportTableDialog.open();

        Report report = reportTableDialog.getSelectedReport();

        // The report is fetched whatever the outcome but used only for codes 4 and 5; the include
        // flag is true only for 4, so 5 adds an exclusion.
        if (ok == 4 || ok == 5) {
            ApplicationContext.getInstance().getFilters().add(new Filter(Filter.FilterType.MEMBER_REPORT, (ok == 4), String.valueOf(report.getId()), report.getName()));
            listener.part.memberViewer.refresh();
            listener.part.dirtyable.setDirty(true);
        }
    }
}
