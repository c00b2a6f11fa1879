/*
 * Flags the connection dialog as modified on every selection of its widget, regardless of which
 * value was picked; nothing here sets it back.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MarkChangedTwo extends SelectionAdapter {
    MarkChangedTwo(ConnectionDialog editorDialog) {
        this.dialog = editorDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        dialog.modified = true;
    }

    private final ConnectionDialog dialog;
}
