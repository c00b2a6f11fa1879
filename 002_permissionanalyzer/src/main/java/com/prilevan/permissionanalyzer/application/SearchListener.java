/*
 * On each selection, reads the current text of the search field given at construction and passes
 * it to LdapOuSelectionDialog.filterTable. The table is therefore filtered by whatever is typed
 * when the widget fires.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class SearchListener extends SelectionAdapter {
    final LdapOuSelectionDialog ldapOuSelectionDialog;
    private final Text searchText;

    SearchListener(LdapOuSelectionDialog dialog, Text text) {
        this.ldapOuSelectionDialog = dialog;
        this.searchText = text;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        this.ldapOuSelectionDialog.filterTable(this.searchText.getText());
    }
}
