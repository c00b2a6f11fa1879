/*
 * Whenever its widget is selected, sets the flag on the FilterPanel given at construction to true;
 * nothing here ever sets it back to false.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ConfirmFlagListener extends SelectionAdapter {
    final FilterPanel filterPanel;

    ConfirmFlagListener(FilterPanel panel) {
        this.filterPanel = panel;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        this.filterPanel.setFlag(true);
    }
}
