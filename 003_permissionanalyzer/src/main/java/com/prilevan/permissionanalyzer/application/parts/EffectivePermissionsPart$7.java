/*
 * Listener for the system-count link that always opens a read-only AclDetailsDialog on the owning
 * part's buildMemberQuery result, with flags false and true, and the part's queryCount. Unlike the
 * other link handlers, it checks neither database availability nor FilterMemberPart.controlFlag.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EffectivePermissionsPart$7
implements Listener {
    final EffectivePermissionsPart part;

    EffectivePermissionsPart$7(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    @Override
    public void handleEvent(Event event) {
        AclDetailsDialog dialog = new AclDetailsDialog(Display.getCurrent().getActiveShell(), this.part.buildMemberQuery(0, this.part.file, false, true), this.part.queryCount);
        dialog.setEditable(false);
        dialog.open();
    }
}
