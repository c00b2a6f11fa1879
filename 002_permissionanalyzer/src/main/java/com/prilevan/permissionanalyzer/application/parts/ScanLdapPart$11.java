package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ReportEntry;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class ScanLdapPart$11 implements ICheckStateListener {

    final ScanLdapPart       outer$0;

    ScanLdapPart$11(final ScanLdapPart part) {
        outer$0=part;
    }

    public void checkStateChanged(final CheckStateChangedEvent event) {
        final ReportEntry entry=(ReportEntry)event.getElement();
        entry.setDirty(event.getChecked());
        AppSettings.getInstance().setPolicies(outer$0.entries);
        AppSettings.getInstance().updateOnUiThread(false);
        outer$0.entryViewer.refresh();
    }
}
