/*
 * Selection listener that reruns the config editor's filter using the secondary text field's
 * contents and the checkbox state, always passing true as the last argument.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyFilterOne extends SelectionAdapter {
    ApplyFilterOne(ConfigEditor configEditor) {
        this.editor = configEditor;
    }

    public void widgetSelected(SelectionEvent e) {
        editor.applyFilter(editor.secondaryText.getText(), editor.checkBox.getSelection(), true);
    }

    private final ConfigEditor editor;
}
