/*
 * Copies the check state of the FirstUseDialog's button into the shared AppSettings instance
 * through setDryRun, then calls updateOnUiThread(false).
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class ShowNextTimeListener extends SelectionAdapter {
    private final Button showNextTimeButton;
    final FirstUseDialog dialog;

    ShowNextTimeListener(FirstUseDialog dialog, Button showNextTimeButton) {
        this.dialog = dialog;
        this.showNextTimeButton = showNextTimeButton;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Reads the button state on every press, so the setting follows the checkbox as it is
        // toggled.
        AppSettings.getInstance().setDryRun(showNextTimeButton.getSelection());

        AppSettings.getInstance().updateOnUiThread(false);
    }
}
