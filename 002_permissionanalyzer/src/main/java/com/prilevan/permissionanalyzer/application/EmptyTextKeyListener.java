package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

/**
 * Updates the filter's active state whenever the name text field changes.
 */
class EmptyTextKeyListener extends KeyAdapter {
    final PermissionOptionsPanel panel;

    EmptyTextKeyListener(PermissionOptionsPanel panel) {
        super();
        this.panel = panel;
    }

    @Override
    public void keyReleased(KeyEvent e) {
        panel.filterPanel.onActiveChanged(!panel.nameText.getText().isEmpty());
    }
}
