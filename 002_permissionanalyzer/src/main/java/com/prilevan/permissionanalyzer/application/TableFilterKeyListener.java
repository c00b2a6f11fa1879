/*
 * Refreshes the filter panel's table with false on each key release. Down arrow moves focus into
 * the table and, outside automated testing, skips the refresh.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Instantly searches for items in table as search text is modified.
 */
class TableFilterKeyListener extends KeyAdapter {
    final FilterPanel panel;

    TableFilterKeyListener(FilterPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_DOWN) {
            panel.tableViewer.getTable().setFocus();
            if (!AppDialogs.isAutomatedTest) {
                return;
            }
        }
        panel.refresh(false);
    }
}
