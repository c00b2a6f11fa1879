package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class AdvancedSearchKeyListener extends KeyAdapter {
    final MemberInfoDialog owner;

    AdvancedSearchKeyListener(MemberInfoDialog owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        if (!this.owner.advancedText.isDisposed()) {
            // arrow down moves the focus into the result table
            if (e.keyCode == 0x1000002) {
                this.owner.advancedViewer.getTable().setFocus();
                if (HeaderDialogBase.compactMode == 0) {
                    return;
                }
            }
            this.owner.advancedSearch(this.owner.advancedText.getText(), this.owner.scopeCombo.getSelection(), this.owner.caseButton.getSelection(), this.owner.wholeButton.getSelection(), e.keyCode == 13);
        }
    }
}
