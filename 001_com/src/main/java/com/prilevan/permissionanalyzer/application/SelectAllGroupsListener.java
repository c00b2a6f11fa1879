/*
 * Recomputes the seven group buttons of the permission edit dialog from the detail buttons at
 * indices 7 to 19. If every checked detail entry lies in a group from SIMPLE_PERMISSION_IDS whose
 * entries are all checked, those groups' buttons are set; otherwise button 6 is set.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.PermissionLookup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectAllGroupsListener extends SelectionAdapter {

  SelectAllGroupsListener(final PermissionEditDialog dialog) {
    super();
    this.dialog = dialog;
  }

  public void widgetSelected(final SelectionEvent e) {
    // Group buttons 0 to 6 are cleared first so only this pass's outcome stays selected.
    for (int i = 0; i < 7; i++) {
      this.dialog.permissionButtons[i].setSelection(false);
    }
    int i = 7;
    final List<Integer> versions = new ArrayList<Integer>();
    //find out the checked entries
    while (i < 20) {
      if (this.dialog.permissionButtons[i].getSelection()) {
        // Entries are stored as offsets from 7, the form the lookup groups use; button 9 becomes
        // entry 2.
        versions.add(i - 7);
      }
      i += 1;
    }
    final List<Integer> remaining = new ArrayList<Integer>(versions);
    final Collection<Integer[]> values = PermissionLookup.SIMPLE_PERMISSION_IDS.values();
    //remove every group whose entries are all checked
    for (final Iterator<Integer[]> it = values.iterator(); it.hasNext(); ) {
      final List<Integer> groupEntries = Arrays.asList(it.next());
      // A group with any unchecked entry is left, so its entries stay in remaining and force
      // button 6.
      if (remaining.containsAll(groupEntries)) {
        remaining.removeAll(groupEntries);
      }
    }
    if (remaining.size() == 0) {
      // Group button i matches the i-th map value in iteration order, so button positions depend
      // on that order.
      for (i = 0; i < values.size(); i++) {
        if (versions.containsAll(Arrays.asList((Integer[]) values.toArray()[i]))) {
          this.dialog.permissionButtons[i].setSelection(true);
        }
      }
    } else {
      this.dialog.permissionButtons[6].setSelection(true);
    }
  }

  final PermissionEditDialog dialog;

}
