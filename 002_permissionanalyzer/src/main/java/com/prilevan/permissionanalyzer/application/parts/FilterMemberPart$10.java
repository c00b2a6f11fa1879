/*
 * Opens an export dialog over the member viewer with the member-ID filter type when its control is
 * selected, and marks the part dirty when the dialog closes with return code 3 or 4; any other
 * code leaves the dirty state untouched.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ExportDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$10 extends SelectionAdapter {
    final FilterMemberPart part;

    FilterMemberPart$10(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ExportDialog dialog = new ExportDialog(Display.getCurrent().getActiveShell(), part.memberViewer, Filter.FilterType.MEMBER_ID, false, true, true);
        int ok = dialog.open();
        if(ok == 3 || ok == 4) {
            part.dirtyable.setDirty(true);
        }
    }
}
