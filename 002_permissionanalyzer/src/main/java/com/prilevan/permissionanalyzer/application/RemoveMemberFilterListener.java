/*
 * Removes every filter selected in the PermissionFilterPanel's viewer from the panel's filter
 * list, then refreshes the viewer. Removal goes through the list's own remove, one selected object
 * at a time.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RemoveMemberFilterListener extends SelectionAdapter {
    final PermissionFilterPanel panel;

    RemoveMemberFilterListener(PermissionFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        boolean sheesh = AccessScope.strictMode;

        // The cast assumes the viewer gives a structured selection, as JFace structured viewers
        // do.
        Iterator iterator = ((IStructuredSelection) panel.viewer.getSelection()).iterator();

        if (sheesh) {
            panel.filters.remove(iterator.next());
        }
        while (iterator.hasNext()) {
            panel.filters.remove(iterator.next());
        }

        // The refresh runs after all removals, so the viewer redraws once.
        panel.viewer.refresh();
    }
}
