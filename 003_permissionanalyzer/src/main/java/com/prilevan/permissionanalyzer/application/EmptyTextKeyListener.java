/*
 * Calls setNextEnabled on the group scope page's settings with true only while the name field
 * holds at least one character, rechecking after every key release.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class EmptyTextKeyListener extends KeyAdapter {
    final GroupScopePage owner;

    EmptyTextKeyListener(GroupScopePage owner) {
        this.owner = owner;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        this.owner.settings.setNextEnabled(!this.owner.nameText.getText().isEmpty());
    }
}
