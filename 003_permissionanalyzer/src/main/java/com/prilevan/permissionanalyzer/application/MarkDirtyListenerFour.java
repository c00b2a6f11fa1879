/*
 * Sets the connection dialog's modified flag to true each time the widget it listens to is
 * selected; this listener never sets it back to false.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Marks the {@link ConnectionDialog} as edited when a {@link SelectionEvent}
 * occurs.
 */
@SuppressWarnings("unused")
class MarkDirtyListenerFour extends SelectionAdapter {

    final ConnectionDialog connectionDialog;

    MarkDirtyListenerFour(ConnectionDialog connectionDialog) {
        this.connectionDialog = connectionDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Repeated selections simply write the same value again.
        connectionDialog.modified = true;
    }

}
