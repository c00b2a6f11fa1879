/*
 * Reloads the owning part's connection combo from the current profile list. It then re-lays out
 * the combo's parent so the combo can resize, and selects the first profile when there is one.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;

import org.eclipse.jface.viewers.StructuredSelection;

class ScanLdapPart$1$1 implements Runnable {

    final ScanLdapPart$1     outer$1;

    ScanLdapPart$1$1(final ScanLdapPart$1 listener) {
        outer$1=listener;
    }

    @Override
    public void run() {
        outer$1.outer$0.connectionCombo.setInput(AppSettings.getInstance().getProfiles());
        outer$1.outer$0.connectionCombo.getCombo().getParent().layout();
        // Skipped when there are no profiles, so that no selection is built from a missing first
        // element.
        if(outer$1.outer$0.connectionCombo.getCombo().getItemCount()>0)
            outer$1.outer$0.connectionCombo.setSelection(new StructuredSelection(outer$1.outer$0.connectionCombo.getElementAt(0)),true);
    }
}
