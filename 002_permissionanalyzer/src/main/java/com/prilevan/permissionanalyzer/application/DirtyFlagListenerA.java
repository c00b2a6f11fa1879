/*
 * Marks the settings dialog as modified whenever the watched text changes, whatever the event
 * holds.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

// Reports dirty state of editing
class DirtyFlagListenerA implements ModifyListener {

    final SettingsDialog dialog;

    // --------------------------------------------------------------------------------

    DirtyFlagListenerA(final SettingsDialog dialog) {
        super();
        this.dialog = dialog;
    }

    // --------------------------------------------------------------------------------

    @Override
    public void modifyText(final ModifyEvent arg) {
        // Setting true again has no further effect. Nothing here ever clears the flag, so it stays
        // set until other code resets it.
        dialog.modified = true;
    }

}
