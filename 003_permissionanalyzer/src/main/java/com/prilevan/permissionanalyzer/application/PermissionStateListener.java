/*
 * Enables the report's ACL, direct-group, nested-group and header checkboxes according to the type
 * list's mode, and unchecks any that end up disabled. If none of the three content options is
 * still checked and direct groups is enabled, it checks direct groups.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class PermissionStateListener extends SelectionAdapter {

    final ReportDialog reportDialog;

    PermissionStateListener(ReportDialog dialog) {
        this.reportDialog = dialog;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        int st = reportDialog.typeList.getMode();
        reportDialog.aclButton.setEnabled(st == 2);
        // Mode 2 enables all three content boxes, and mode 4 or above enables only the two group
        // boxes. Modes 0, 1 and 3 enable none of them, and the header box is enabled below 4.
        reportDialog.directGroupsButton.setEnabled(st == 2 || st >= 4);
        reportDialog.nestedGroupsButton.setEnabled(st == 2 || st >= 4);
        reportDialog.includeHeaderButton.setEnabled(st < 4);

        if (!reportDialog.includeHeaderButton.isEnabled()) {
            reportDialog.includeHeaderButton.setSelection(false);
        }

        if (!reportDialog.aclButton.isEnabled()) {
            reportDialog.aclButton.setSelection(false);
        }

        if (!reportDialog.directGroupsButton.isEnabled()) {
            reportDialog.directGroupsButton.setSelection(false);
        }

        if (!reportDialog.nestedGroupsButton.isEnabled()) {
            reportDialog.nestedGroupsButton.setSelection(false);
        }

        // For example, in mode 5 ACL is disabled and cleared, so if both group boxes are unchecked
        // this step checks direct groups again.
        if (!reportDialog.aclButton.getSelection() && !reportDialog.directGroupsButton.getSelection()
            && !reportDialog.nestedGroupsButton.getSelection() && reportDialog.directGroupsButton.isEnabled()) {
            reportDialog.directGroupsButton.setSelection(true);
        }
    }
}
