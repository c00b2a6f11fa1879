/*
 * Runs a container search in the LDAP container dialog with the search field's current text when a
 * Return traversal event arrives. Other traversal keys, such as Tab, are left alone.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

class SearchTraverseListener implements TraverseListener {
    final LdapContainerDialog this_dialog;
    private final Text searchText;

    SearchTraverseListener(LdapContainerDialog ldapOuSelectionDialog, Text text) {
        this.this_dialog = ldapOuSelectionDialog;
        this.searchText = text;
    }

    public void keyTraversed(TraverseEvent traverseEvent) {
        if (traverseEvent.detail == SWT.TRAVERSE_RETURN) {
            this.this_dialog.searchContainers(this.searchText.getText());
        }
    }
}
