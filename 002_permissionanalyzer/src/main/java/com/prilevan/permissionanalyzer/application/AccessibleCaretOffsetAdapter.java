/*
 * Answers accessibility queries for the caret offset by reading, at the moment of each query, the
 * caret position of the text control held by the given dialog.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleTextAdapter;
import org.eclipse.swt.accessibility.AccessibleTextEvent;

/**
 * Provides caret position in the text control.
 */
class AccessibleCaretOffsetAdapter extends AccessibleTextAdapter {
    final DialogBase dialog;

    AccessibleCaretOffsetAdapter(DialogBase dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void getCaretOffset(AccessibleTextEvent e) {
        e.offset = dialog.textControl.getCaretPosition();
    }
}
