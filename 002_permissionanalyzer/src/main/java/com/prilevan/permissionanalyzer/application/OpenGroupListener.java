/*
 * Opens an LdapOuSelectionDialog bound to the PermissionFilterPanel's viewer, passing flags
 * derived from the panel scope.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class OpenGroupListener extends SelectionAdapter {
    final PermissionFilterPanel panel;

    OpenGroupListener(PermissionFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // This is true only for the two NO_PARTICULAR scopes; the flag and its negation form the
        // dialog's last two arguments.
        boolean special = (panel.getScope().equals(AccessScope.NO_PARTICULAR_GROUP_MEMBERS) ||
                panel.getScope().equals(AccessScope.NO_PARTICULAR_MEMBERS));

        new LdapOuSelectionDialog(Display.getCurrent().getActiveShell(), panel.viewer, true,
                null, special, !special).open();
    }
}
