/*
 * Reacts to a scope radio button on PermissionOptionsPanel by storing the chosen AccessScope in
 * panel.mode and asking each wizard page to refresh. Each page in the wizard must be a
 * FilterPanel2, or the cast fails.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class SelectTabListener extends SelectionAdapter {
    final PermissionOptionsPanel panel;

    SelectTabListener(PermissionOptionsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // the radio that loses the selection reports too: only the selected one sets the mode
        if (!((Button) selectionEvent.widget).getSelection()) {
            return;
        }
        boolean strict = AccessScope.strictMode;

        // The button's data must be an AccessScope. The mode is set before the pages refresh, so a
        // refresh that reads the mode sees the new value.
        panel.mode = (AccessScope) selectionEvent.widget.getData();

        Iterator iterator = panel.page.getPages().iterator();

        if (strict) {
            ((FilterPanel2) iterator.next()).onRefresh();
        }
        // Refreshes the pages in the order getPages returns them.
        while (iterator.hasNext()) {
            ((FilterPanel2) iterator.next()).onRefresh();
        }
    }
}
