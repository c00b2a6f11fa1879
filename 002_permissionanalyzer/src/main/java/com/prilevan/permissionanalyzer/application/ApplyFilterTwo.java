/*
 * Selection listener that calls the config editor's applyFilter with the secondary text, the
 * checkbox selection and a fixed true, the same call its sibling listener makes.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyFilterTwo extends SelectionAdapter {
    ApplyFilterTwo(ConfigEditor configEditor) {
        this.editor = configEditor;
    }

    public void widgetSelected(SelectionEvent e) {
        editor.applyFilter(editor.secondaryText.getText(), editor.checkBox.getSelection(), true);
    }

    private final ConfigEditor editor;
}
