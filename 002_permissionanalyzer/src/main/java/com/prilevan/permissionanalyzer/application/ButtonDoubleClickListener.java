/*
 * Turns a double-click in the ACL details dialog's viewer into a button press, choosing include,
 * then exclude, then OK by which buttons the dialog shows.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;

class ButtonDoubleClickListener implements IDoubleClickListener {
    final AclDetailsDialog this_dialog;

    ButtonDoubleClickListener(AclDetailsDialog dialog) {
        this.this_dialog = dialog;
    }

    public void doubleClick(DoubleClickEvent doubleClickEvent) {
        // Read once per event. When false, the first press below ends the handler; when true, the
        // later checks still run and can press further buttons.
        boolean interactive = ImageMessageDialog.interactive;
        if (this.this_dialog.showInclude) {
            this.this_dialog.buttonPressed(AclDetailsDialog.INCLUDE_ID);
            if (!interactive) {
                return;
            }
        }
        if (this.this_dialog.showExclude) {
            this.this_dialog.buttonPressed(AclDetailsDialog.EXCLUDE_ID);
            if (!interactive) {
                return;
            }
        }
        this.this_dialog.buttonPressed(IDialogConstants.OK_ID);
    }
}
