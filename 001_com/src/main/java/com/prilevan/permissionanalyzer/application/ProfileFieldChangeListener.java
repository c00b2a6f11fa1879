/*
 * Sets the settings dialog's modified flag on every modification event from the widget it is
 * attached to; this listener never clears it.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ProfileFieldChangeListener implements ModifyListener {

        final SettingsDialog dialog;

        ProfileFieldChangeListener(final SettingsDialog dialog) {
                this.dialog = dialog;
        }

        @Override
        public void modifyText(final ModifyEvent e) {
                this.dialog.modified = true;
        }

}
