/*
 * On key release in the member list dialog's filter field, Arrow Down (0x1000002, SWT.ARROW_DOWN)
 * moves focus into the table. Other keys call the dialog's access$2 with a flag that is true only
 * for Enter (13, SWT.CR).
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterFieldKeyListener extends KeyAdapter {
    final MemberListDialog owner;

    FilterFieldKeyListener(MemberListDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        if (!this.owner.filterText.isDisposed()) {
            // arrow down moves the focus into the table
            if (event.keyCode == 0x1000002) {
                this.owner.tableViewer.getTable().setFocus();
                if (HeaderDialogBase.compactMode == 0) {
                    return;
                }
            }
            MemberListDialog.access$2(this.owner, event.keyCode == 13);
        }
    }
}
