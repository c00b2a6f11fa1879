/*
 * Rebuilds the simple permission checkboxes (0 to 6) from the advanced ones (7 to 19). Checked
 * advanced boxes become ids i - 7. Every permission group whose ids are all present is removed
 * from a copy. If nothing is left over, each simple button whose group is fully checked is
 * selected. Otherwise button 6 alone is selected.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SyncPermissionSelection extends SelectionAdapter {
    SyncPermissionSelection(PermissionEditDialog permissionEditDialog) {
        this.dialog = permissionEditDialog;
    }

    public void widgetSelected(SelectionEvent e) {

        // Every simple box starts cleared, so the result reflects only the advanced boxes.
        for (int i = 0; i < 7; i++) {
            dialog.permissionButtons[i].setSelection(false);
        }

        List<Integer> selected = new ArrayList<>();

        for (int i = 7; i < 20; i++) {
            if (dialog.permissionButtons[i].getSelection()) {
                selected.add(i - 7);
            }
        }

        // The copy is consumed while matching groups, and selected stays intact for the second
        // pass.
        List<Integer> clone = new ArrayList<>(selected);

        Collection<Integer[]> permissionLists = PermissionLookup.SIMPLE_PERMISSION_IDS.values();

        for (Integer[] permissionList : permissionLists) {
            List<Integer> list = Arrays.asList(permissionList);
            // A group counts only when every one of its ids is checked; a partly checked group
            // stays in clone and forces button 6.
            if (clone.containsAll(list)) {
                clone.removeAll(list);
            }
        }

        // With nothing checked and no empty group, no group matches and every simple box stays
        // clear.
        if (clone.size() == 0) {
            for (int j = 0; j < permissionLists.size(); j++) {
                // Button j is paired with the j-th group in the map's values order, so that order
                // must match the button layout.
                if (selected.containsAll(Arrays.asList((Integer[]) permissionLists.toArray()[j]))) {
                    dialog.permissionButtons[j].setSelection(true);
                }
            }
        } else {
            dialog.permissionButtons[6].setSelection(true);
        }
    }

    final PermissionEditDialog dialog;
}
