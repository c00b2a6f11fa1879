/*
 * Reloads the scan log dialog's items through refreshLogItems(true) when a Return traversal
 * reaches the watched control; other traversal kinds pass through untouched.
 */
package com.prilevan.permissionanalyzer.application;

class TabTraverseListener implements org.eclipse.swt.events.TraverseListener {

    final ScanLogDialog dialog;

    TabTraverseListener(ScanLogDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyTraversed(org.eclipse.swt.events.TraverseEvent event) {
        if (event.detail == org.eclipse.swt.SWT.TRAVERSE_RETURN) {
            dialog.refreshLogItems(true);
        }
    }
}
