/*
 * Reacts to key releases in the member info dialog's filter field. Arrow Down hands focus to the
 * result table. Other keys rerun applyFilter with the current text and the exclude, strict and
 * exact checkbox states.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class AdvancedSearchKeyListener extends KeyAdapter {
    final MemberInfoDialog owner;

    AdvancedSearchKeyListener(MemberInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        // Reading a disposed SWT widget throws, so a key event that arrives after the dialog
        // closed does nothing.
        if (!this.owner.filterText.isDisposed()) {
            // arrow down moves the focus into the result table
            if (e.keyCode == SWT.ARROW_DOWN) {
                this.owner.resultViewer.getTable().setFocus();
                if (HeaderDialogBase.compactMode == 0) {
                    return;
                }
            }
            // The last argument is true only when the released key is Enter (SWT.CR).
            this.owner.applyFilter(this.owner.filterText.getText(), this.owner.excludeCheck.getSelection(), this.owner.strictCheck.getSelection(), this.owner.exactCheck.getSelection(), e.keyCode == SWT.CR);
        }
    }
}
