/*
 * Opens an ExportDialog bound to the PermissionFilterPanel's viewer. The dialog is configured with
 * a filter type and flags that all come from the panel's current scope.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class OpenMemberFilterListener extends SelectionAdapter {
    final PermissionFilterPanel panel;

    OpenMemberFilterListener(PermissionFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // This is true only for the two NO_PARTICULAR scopes; it and its negation are passed as
        // the last two arguments.
        boolean special = (panel.getScope().equals(AccessScope.NO_PARTICULAR_GROUP_MEMBERS) ||
                panel.getScope().equals(AccessScope.NO_PARTICULAR_MEMBERS));

        // The two scopes naming group members select MEMBER_GROUP_ID; every other scope, including
        // NO_PARTICULAR_MEMBERS, selects MEMBER_ID.
        boolean groupScope = panel.getScope().equals(AccessScope.NO_PARTICULAR_GROUP_MEMBERS) ||
                panel.getScope().equals(AccessScope.ONLY_PARTICULAR_GROUP_MEMBERS);

        Filter.FilterType filterType = groupScope ? Filter.FilterType.MEMBER_GROUP_ID :
                Filter.FilterType.MEMBER_ID;


        new ExportDialog(Display.getCurrent().getActiveShell(), panel.viewer, filterType,
                groupScope,
                special, !special).open();
    }
}
