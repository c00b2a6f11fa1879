package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberListDialog;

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
        MemberListDialog dialog = new MemberListDialog(Display.getCurrent().getActiveShell(), this.part.buildQuery(0, this.part.selectedFile, false, true), this.part.statementCount);
        dialog.setEditable(false);
        dialog.open();
    }
}
