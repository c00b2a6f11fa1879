package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberListDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class EffectivePermissionsPart$4
implements Listener {
    final EffectivePermissionsPart part;

    EffectivePermissionsPart$4(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    @Override
    public void handleEvent(Event event) {
        if (FilterStore.getInstance().getDatabase(false).isAvailable()) {
            MemberListDialog dialog = new MemberListDialog(Display.getCurrent().getActiveShell(), this.part.buildQuery(0, this.part.selectedFile, true, true), this.part.statementCount);
            dialog.setEditable(false);
            dialog.open();
            if (FilterMemberPart.initCount == 0) {
                return;
            }
        }
        new MemberListDialog(null, this.part.selectedFile.getMembers()).open();
    }
}
