/*
 * Sets the owning ConnectionDialog's shared modified flag to true on every modify event from the
 * text control it is attached to.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DirtyOnModifyListener2 implements ModifyListener {
    final ConnectionDialog dialog;

    DirtyOnModifyListener2(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        dialog.modified = true;
    }
    
}
