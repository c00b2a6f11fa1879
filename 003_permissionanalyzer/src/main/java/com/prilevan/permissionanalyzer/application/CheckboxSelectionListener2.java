/*
 * Keeps the confirm dialog's rememberChoice flag in step with its checkbox by copying the button's
 * selection state on every selection event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CheckboxSelectionListener2 extends SelectionAdapter {
    final ConfirmDialog owner;

    CheckboxSelectionListener2(ConfirmDialog owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        this.owner.rememberChoice = this.owner.confirmButton.getSelection();
    }
}
