/*
 * Keeps the group buttons, indexes 0 to 6, in line with the single-permission buttons, indexes 7
 * to 19. It clears every group button and collects the selected single permissions as offsets 0 to
 * 12. If groups from PermissionLookup.PERMISSION_GROUPS can cover all of them, each group fully
 * inside the selection is checked; otherwise only button 6 is checked.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Updates the group buttons to match the currently selected single permissions
 * 
 */
class GroupSelectionListener extends SelectionAdapter {
    final PermissionEditDialog dialog;


    GroupSelectionListener(final PermissionEditDialog dialog) {
        this.dialog = dialog;
    }


    public void widgetSelected(final SelectionEvent event) {
        for (int i = 0; i < 7; i++) {
            dialog.permissionButtons[i].setSelection(false);
        }
        final List groupPermissions = new ArrayList();
        for (int i = 7; i < 20; i++) {
            if (dialog.permissionButtons[i].getSelection()) {
                // Stored as an offset from 7, so button 9 becomes 2, and boxed to Integer so
                // containsAll matches the group arrays.
                groupPermissions.add(i - 7);
            }
        }
        final List copy = new ArrayList(groupPermissions);
        for (final Object group : PermissionLookup.PERMISSION_GROUPS.values()) {
            final Integer[] masks = (Integer[]) group;
            final List maskList = Arrays.asList(masks);
            // Greedy pass in map order: selection {0,1,2} with groups {0,1} then {1,2} removes
            // {0,1}, leaves {2}, and the remainder selects button 6.
            if (copy.containsAll(maskList)) {
                copy.removeAll(maskList);
            }
        }
        if (copy.size() == 0) {
            int buttonIndex = 0;
            // buttonIndex counts groups in values() order, so that order must match buttons 0
            // onward.
            for (final Object group : PermissionLookup.PERMISSION_GROUPS.values()) {
                final Integer[] masks = (Integer[]) group;
                final List maskList = Arrays.asList(masks);
                if (groupPermissions.containsAll(maskList)) {
                    dialog.permissionButtons[buttonIndex].setSelection(true);
                }
                ++buttonIndex;
            }
        }
        else {
            dialog.permissionButtons[6].setSelection(true);
        }
    }
}
