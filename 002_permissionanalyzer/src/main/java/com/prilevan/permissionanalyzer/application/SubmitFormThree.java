/*
 * Selection listener that applies the member info dialog's current filter text and exclude, strict
 * and exact options, with true as the last argument.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SubmitFormThree extends SelectionAdapter {
    SubmitFormThree(MemberInfoDialog configEditor) {
        this.editor = configEditor;
    }

    public void widgetSelected(SelectionEvent e) {
        editor.applyFilter(editor.filterText.getText(), editor.excludeCheck.getSelection(), editor.strictCheck.getSelection(), editor.exactCheck.getSelection(), true);
    }

    private final MemberInfoDialog editor;
}
