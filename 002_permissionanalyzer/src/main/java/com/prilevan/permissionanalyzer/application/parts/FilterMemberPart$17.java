/*
 * Opens an LDAP OU selection dialog bound to the part's OU viewer and marks the part dirty when it
 * closes with return code 3 or 4; any other code leaves the dirty state untouched.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.LdapOuSelectionDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$17 extends SelectionAdapter {
    final FilterMemberPart part;

    FilterMemberPart$17(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {
        LdapOuSelectionDialog dialog = new LdapOuSelectionDialog(Display.getCurrent().getActiveShell(), part.ouViewer, true, null, true, true);
        int ok = dialog.open();
        if(ok == 3 || ok == 4) {
            part.dirtyable.setDirty(true);
        }
    }
}
