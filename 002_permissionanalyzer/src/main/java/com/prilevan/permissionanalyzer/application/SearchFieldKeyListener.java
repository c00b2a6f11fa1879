package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Performs a search for the entered string instantly as the user types.
 */
class SearchFieldKeyListener extends KeyAdapter {
    final ConfigEditor editor;

    SearchFieldKeyListener(ConfigEditor editor) {
        super();
        this.editor = editor;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (editor.valueText.isDisposed()) {
            return;
        }

        if (e.keyCode == SWT.ARROW_DOWN) {
            editor.valueTableViewer.getTable().setFocus();
            if (!AppDialogs.isAutomatedTest) {
                return;
            }
        }
        editor.applyFilter(editor.valueText.getText(), editor.wholeWordButton.getSelection(),
                editor.exactButton.getSelection(), editor.regexButton.getSelection(), e.keyCode == SWT.CR);
    }
}
