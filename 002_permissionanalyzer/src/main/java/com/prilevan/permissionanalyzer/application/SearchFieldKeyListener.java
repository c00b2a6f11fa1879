/*
 * Re-applies the member info dialog's filter on each key release in its filter field. It passes
 * the text, the exclude, strict and exact check states, and whether the key was Enter.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Performs a search for the entered string instantly as the user types.
 */
class SearchFieldKeyListener extends KeyAdapter {
    final MemberInfoDialog editor;

    SearchFieldKeyListener(MemberInfoDialog editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (editor.filterText.isDisposed()) {
            return;
        }

        // Down arrow gives focus to the result table and stops there unless RuntimeFlags.flag is
        // set, in which case the filter runs as well.
        if (e.keyCode == SWT.ARROW_DOWN) {
            editor.resultViewer.getTable().setFocus();
            if (!RuntimeFlags.flag) {
                return;
            }
        }
        editor.applyFilter(editor.filterText.getText(), editor.excludeCheck.getSelection(),
                editor.strictCheck.getSelection(), editor.exactCheck.getSelection(), e.keyCode == SWT.CR);
    }
}
