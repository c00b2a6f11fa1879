/*
 * Re-filters the config editor's table on each key release in its search field. It passes the
 * current text, the case button's selection and whether the key was Enter. Down arrow instead
 * moves focus to the table, except under automated testing.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Performs a search for the entered string instantly as the user types.
 */
class FilterKeyListener extends KeyAdapter {
    final ConfigEditor editor;

    FilterKeyListener(ConfigEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Reading text from a disposed SWT widget throws, so releases arriving after disposal are
        // dropped.
        if (editor.searchText.isDisposed()) {
            return;
        }

        if (e.keyCode == SWT.ARROW_DOWN) {
            editor.tableViewer.getTable().setFocus();
            if (!AppDialogs.isAutomatedTest) {
                return;
            }
        }
        editor.refreshFilter(editor.searchText.getText(),
                editor.caseButton.getSelection(), e.keyCode == SWT.CR);
    }
}
