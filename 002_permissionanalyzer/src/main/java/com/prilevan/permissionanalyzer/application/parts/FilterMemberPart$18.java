/*
 * Opens an export dialog over the OU viewer with the member-group-ID filter type, passing true
 * where the member-ID export passes false, and flags the part dirty when the dialog returns 3 or
 * 4.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ExportDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$18 extends SelectionAdapter {
    final FilterMemberPart part;

    FilterMemberPart$18(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {
        ExportDialog dialog = new ExportDialog(Display.getCurrent().getActiveShell(), part.ouViewer, Filter.FilterType.MEMBER_GROUP_ID, true, true, true);
        int ok = dialog.open();
        if(ok == 3 || ok == 4) {
            part.dirtyable.setDirty(true);
        }
    }
}
