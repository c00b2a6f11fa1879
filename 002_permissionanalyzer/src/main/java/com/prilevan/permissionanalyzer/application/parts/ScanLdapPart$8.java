package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.MemberType;
import com.prilevan.permissionanalyzer.application.ReportView;
import com.prilevan.permissionanalyzer.application.ScanProfile;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$8 extends SelectionAdapter {

    final ScanLdapPart       outer$0;

    ScanLdapPart$8(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public void widgetSelected(final SelectionEvent event) {
        //APPLY FORM'S DATA TO ENTRY
        outer$0.selectedEntry.setTitle(outer$0.ouText.getText());
        outer$0.selectedEntry.setConfig((ScanProfile)AppSettings.getInstance().getProfiles().get(
                outer$0.connectionCombo.getCombo().getSelectionIndex()));
        outer$0.selectedEntry.setExtras((MemberType)((IStructuredSelection)outer$0.memberTypeCombo
                .getSelection()).getFirstElement());
        outer$0.selectedEntry.setDetails((ReportView)((IStructuredSelection)outer$0.scopeCombo
                .getSelection()).getFirstElement());
        outer$0.saveEntries();
        outer$0.resetForm();
    }
}
