/*
 * Key-release handler for a field of the scan log dialog. Arrow Down moves focus into the log
 * table; any other key, Enter included, calls refreshLogItems with false.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ListFocusKeyListener extends KeyAdapter {
    final ScanLogDialog owner;

    ListFocusKeyListener(ScanLogDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // arrow down moves the focus into the table
        if (event.keyCode == SWT.ARROW_DOWN) {
            this.owner.logTable.getTable().setFocus();
            if (HeaderDialogBase.compactMode == 0) {
                return;
            }
        }
        this.owner.refreshLogItems(false);
    }
}
