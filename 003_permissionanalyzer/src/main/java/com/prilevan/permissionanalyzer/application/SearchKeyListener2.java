/*
 * On key release in the member info dialog's search field, Arrow Down moves focus to the search
 * results table. Other keys call access$3 with the field text, the whole-word button state and a
 * flag that is true only for Enter (13).
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyListener2 extends KeyAdapter {
    final MemberInfoDialog owner;

    SearchKeyListener2(MemberInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (!this.owner.searchText.isDisposed()) {
            // arrow down moves the focus into the result table
            if (e.keyCode == 0x1000002) {
                this.owner.searchViewer.getTable().setFocus();
                if (HeaderDialogBase.compactMode == 0) {
                    return;
                }
            }
            MemberInfoDialog.access$3(this.owner, this.owner.searchText.getText(), this.owner.wholeWordButton.getSelection(), e.keyCode == 13);
        }
    }
}
