/*
 * Reacts to a row's checkbox being toggled: it records the new check state on the row element and
 * pushes the whole entry list into the permission settings. It then starts an asynchronous refresh
 * of those settings and redraws the table.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanRule;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class ScanLdapPart$11 implements ICheckStateListener {

    final ScanLdapPart       outer$0;

    ScanLdapPart$11(final ScanLdapPart part) {
        outer$0=part;
    }

    public void checkStateChanged(final CheckStateChangedEvent event) {
        final ScanRule entry=(ScanRule)event.getElement();
        entry.setModified(event.getChecked());
        PermissionSettings.getInstance().setGroups(outer$0.entries);
        PermissionSettings.getInstance().refreshAsync(false);
        outer$0.entryTable.refresh();
    }
}
