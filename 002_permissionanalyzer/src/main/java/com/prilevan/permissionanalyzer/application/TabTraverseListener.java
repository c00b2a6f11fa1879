package com.prilevan.permissionanalyzer.application;

class TabTraverseListener implements org.eclipse.swt.events.TraverseListener {

    final ScanLogDialog dialog;

    TabTraverseListener(ScanLogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyTraversed(org.eclipse.swt.events.TraverseEvent event) {
        if (event.detail == 4) {
            dialog.refreshLogItems(true);
        }
    }
}
