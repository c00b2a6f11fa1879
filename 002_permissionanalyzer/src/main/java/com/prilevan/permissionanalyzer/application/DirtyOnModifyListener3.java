/*
 * Flags the owning ConnectionDialog as modified by setting its shared modified field each time an
 * attached text control reports a change.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class DirtyOnModifyListener3 implements ModifyListener {
    final ConnectionDialog dialog;

    DirtyOnModifyListener3(ConnectionDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        dialog.modified = true;
    }
}
