package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SubmitFormTwo extends SelectionAdapter {
    SubmitFormTwo(ConfigEditor configEditor) {
        this.editor = configEditor;
    }

    public void widgetSelected(SelectionEvent e) {
        editor.submitForm(editor.primaryText.getText(), editor.flagOne.getSelection(), editor.flagTwo.getSelection(), editor.flagThree.getSelection(), true);
    }

    private final ConfigEditor editor;
}
