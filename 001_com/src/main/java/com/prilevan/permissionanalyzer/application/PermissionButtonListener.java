package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.PermissionLookup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

/**
 * A listener registered on buttons which handles
 * dependencies between the buttons where certain
 * settings need to be set.
 */
class PermissionButtonListener extends SelectionAdapter {

  public void widgetSelected(final SelectionEvent e) {
    final PermissionLookup.SimplePermission key = (PermissionLookup.SimplePermission) this.permissionButton.getData(
        permissionDataKey);

    //deselect all dependent buttons when the special permission is unchecked
    if (key.equals(PermissionLookup.SimplePermission.SPECIAL)
        && !this.permissionButton.getSelection()) {
      for (int i = 7; i < 20; i++) {
        this.dialog.permissionButtons[i].setSelection(false);
      }
    } else
    if (!key.equals(PermissionLookup.SimplePermission.SPECIAL)) {
      //clear the dependent buttons while the sixth option is selected
      if (this.dialog.permissionButtons[6].getSelection()) {
        for (int i = 7; i < 20; i++) {
          this.dialog.permissionButtons[i].setSelection(false);
        }
      }
      //set all the options specified
      for (Integer i : PermissionLookup.SIMPLE_PERMISSION_IDS.get(key)) //contains the indices
      {
        this.dialog.permissionButtons[7 + i].setSelection(this.permissionButton.getSelection());
      }
    }
    //trigger dialog selection listeners
    this.dialog.permissionButtons[7].notifyListeners(SWT.Selection, new Event());
  }

  PermissionButtonListener(final PermissionEditDialog dialog, final Button permissionButton) {
    super();
    this.dialog = dialog;
    this.permissionButton = permissionButton;
  }

  private static char[] toXorChars(String origin) {
    char[] re = origin.toCharArray();
    if (re.length == 1) {
      re[0] = (char) (re[0] ^ 0x75);
    }
    return re;
  }

  // XOR-decodes a string constant with a key cycling over five values
  private static String decode(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      final int key;
      switch (i % 5) {
        case 0:
          key = 54;
          break;
        case 1:
          key = 20;
          break;
        case 2:
          key = 50;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 117;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private final Button permissionButton;
  private static final String permissionDataKey = decode(
      toXorChars(""));
  final PermissionEditDialog dialog;

}
