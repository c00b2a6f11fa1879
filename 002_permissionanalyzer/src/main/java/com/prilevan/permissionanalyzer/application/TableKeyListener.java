/*
 * Refreshes the scan log dialog's items with false on each key release. Down arrow moves focus
 * into the log table and refreshes only when RuntimeFlags.flag is set.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Filters the table as the user types.
 */
class TableKeyListener extends KeyAdapter {
    final ScanLogDialog dialog;

    TableKeyListener(ScanLogDialog dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_DOWN) {
            dialog.logTable.getTable().setFocus();
            if (!RuntimeFlags.flag) {
                return;
            }
        }
        dialog.refreshLogItems(false);
    }
}
