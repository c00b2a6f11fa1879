/*
 * Switches the settings dialog to the custom proxy choice as soon as a proxy field is edited. The
 * custom proxy button is selected and the no-proxy and system-proxy buttons are cleared.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;

class ProxyFieldKeyListener extends KeyAdapter {
    final SettingsDialog owner;
    private final Button useCustomProxyButton;

    ProxyFieldKeyListener(SettingsDialog owner, Button button) {
        this.owner = owner;
        this.useCustomProxyButton = button;
    }

    @Override
    public void keyReleased(KeyEvent event) {
        // Enter and caret navigation keys do not count as editing
        if (!(event.keyCode == 13 || event.keyCode == 0x1000004 || event.keyCode == 0x1000003 || event.keyCode == 0x1000007 || event.keyCode == 0x1000008)) {
            // Reached for any key other than SWT.CR (13), ARROW_RIGHT, ARROW_LEFT, HOME and END.
            this.useCustomProxyButton.setSelection(true);
            this.owner.noProxyButton.setSelection(false);
            this.owner.systemProxyButton.setSelection(false);
        }
    }
}
