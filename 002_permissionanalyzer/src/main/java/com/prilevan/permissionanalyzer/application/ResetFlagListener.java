/*
 * Whenever its widget is selected, sets the flag on the FilterPanel given at construction to true;
 * this listener never passes false.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ResetFlagListener extends SelectionAdapter {
    final FilterPanel filterPanel;

    ResetFlagListener(FilterPanel panel) {
        this.filterPanel = panel;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        this.filterPanel.setFlag(true);
    }
}
