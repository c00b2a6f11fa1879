/*
 * Whenever the selection changes in the viewer it is registered on, the scan log dialog reloads
 * its items through refreshLogItems(true).
 */
package com.prilevan.permissionanalyzer.application;

class SelectionChangeListener implements org.eclipse.jface.viewers.ISelectionChangedListener {

    final ScanLogDialog dialog;

    SelectionChangeListener(ScanLogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent event) {
        dialog.refreshLogItems(true);
    }
}
