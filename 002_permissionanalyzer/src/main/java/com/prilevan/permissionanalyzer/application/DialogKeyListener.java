/*
 * Refreshes the export dialog's folder list after each key release in its path field, telling
 * refreshFolder whether the key was Enter.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Refreshes the folder list as the path text is typed.
 */
class DialogKeyListener extends KeyAdapter {
    final ExportDialog dialog;

    DialogKeyListener(ExportDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (dialog.pathText.isDisposed()) {
            return;
        }

        // Down arrow moves focus into the folder table; only under automated testing does it also
        // refresh.
        if (e.keyCode == SWT.ARROW_DOWN) {
            dialog.tableViewer.getTable().setFocus();
            if (!AppDialogs.isAutomatedTest) {
                return;
            }
        }
        dialog.refreshFolder(e.keyCode == SWT.CR);
    }
}
