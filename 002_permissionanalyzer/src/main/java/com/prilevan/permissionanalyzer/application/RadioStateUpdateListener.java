/*
 * Enables or clears the report dialog's option checkboxes based on the report type number from
 * reportTypeCombo. It then makes sure one member option stays checked whenever one can be.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RadioStateUpdateListener extends SelectionAdapter {
    final ReportDialog reportDialog;

    RadioStateUpdateListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override // org.eclipse.swt.events.SelectionAdapter, org.eclipse.swt.events.SelectionListener
    public void widgetSelected(SelectionEvent e) {
        int i = this.reportDialog.reportTypeCombo.getReportType();
        this.reportDialog.aclOnlyButton.setEnabled(i == 2);
        // Type 2 enables all three member options. Types 4 and above enable only direct and
        // nested. Types 0, 1 and 3 enable none of them. The timestamp option is enabled only below
        // 4.
        this.reportDialog.directMembersButton.setEnabled(i == 2 || i >= 4);
        this.reportDialog.nestedMembersButton.setEnabled(i == 2 || i >= 4);
        this.reportDialog.timestampButton.setEnabled(i < 4);
        // Each disabled option is unchecked, so a disabled box never stays checked.
        if (!this.reportDialog.timestampButton.isEnabled()) {
            this.reportDialog.timestampButton.setSelection(false);
        }
        if (!this.reportDialog.aclOnlyButton.isEnabled()) {
            this.reportDialog.aclOnlyButton.setSelection(false);
        }
        if (!this.reportDialog.directMembersButton.isEnabled()) {
            this.reportDialog.directMembersButton.setSelection(false);
        }
        if (!this.reportDialog.nestedMembersButton.isEnabled()) {
            this.reportDialog.nestedMembersButton.setSelection(false);
        }
        // Example: type 5 with nothing checked ends with direct members checked. Type 3 leaves all
        // three unchecked because direct members is disabled there.
        if (!this.reportDialog.aclOnlyButton.getSelection() && !this.reportDialog.directMembersButton.getSelection() && !this.reportDialog.nestedMembersButton.getSelection() && this.reportDialog.directMembersButton.isEnabled()) {
            this.reportDialog.directMembersButton.setSelection(true);
        }
    }
}
