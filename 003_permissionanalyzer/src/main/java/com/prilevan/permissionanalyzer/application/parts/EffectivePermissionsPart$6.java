/*
 * Listener for the direct-count link, with the same steps as the positive-count handler. When the
 * database is available, it opens a read-only AclDetailsDialog on buildMemberQuery with both flags
 * true. Otherwise, or when FilterMemberPart.controlFlag is nonzero, it opens a dialog on the
 * file's member list.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EffectivePermissionsPart$6
implements Listener {
    final EffectivePermissionsPart part;

    EffectivePermissionsPart$6(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    @Override
    public void handleEvent(Event event) {
        if (FilterStore.getInstance().getDatabase(false).isAvailable()) {
            AclDetailsDialog dialog = new AclDetailsDialog(Display.getCurrent().getActiveShell(), this.part.buildMemberQuery(0, this.part.file, true, true), this.part.queryCount);
            dialog.setEditable(false);
            dialog.open();
            if (FilterMemberPart.controlFlag == 0) {
                return;
            }
        }
        new AclDetailsDialog(null, this.part.file.getMembers()).open();
    }
}
