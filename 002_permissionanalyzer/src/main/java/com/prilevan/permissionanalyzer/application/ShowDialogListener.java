/*
 * Opens a FolderFilterDialog bound to FilterPanel3's filter table, with both flags set to true.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ShowDialogListener extends SelectionAdapter {
    final FilterPanel3 panel;

    ShowDialogListener(FilterPanel3 panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // The dialog gets the table viewer and not the filter list, and the active shell serves as
        // its parent.
        new FolderFilterDialog(Display.getCurrent().getActiveShell(), panel.filterTable, true, true).open();
    }
}
