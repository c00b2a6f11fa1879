package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class ButtonDoubleClickListener implements IDoubleClickListener {
    final AclDetailsDialog this_dialog;

    ButtonDoubleClickListener(AclDetailsDialog exportDialog) {
        this.this_dialog = exportDialog;
    }

    public void doubleClick(DoubleClickEvent doubleClickEvent) {
        boolean interactive = ImageMessageDialog.interactive;
        if (this.this_dialog.showInclude) {
            this.this_dialog.buttonPressed(3);
            if (!interactive) {
                return;
            }
        }
        if (this.this_dialog.showExclude) {
            this.this_dialog.buttonPressed(4);
            if (!interactive) {
                return;
            }
        }
        this.this_dialog.buttonPressed(0);
    }
}
