/*
 * Keeps the advanced permission checkboxes (indices 7 to 19) in step with a clicked simple
 * permission checkbox, then fires a selection event on button 7 so its listeners can recompute the
 * simple row. Each simple button carries its SimplePermission in its widget data. Unchecking
 * SPECIAL clears every advanced box. Checking or unchecking any other simple permission first
 * clears all advanced boxes if button 6 is checked, then sets that permission's advanced boxes to
 * the clicked state. Checking SPECIAL changes no advanced box.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.PermissionLookup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

class PermissionToggleListener extends SelectionAdapter {

    PermissionToggleListener(PermissionEditDialog permissionEditDialog, Button permissionButton) {
        this.dialog = permissionEditDialog;
        this.permissionButton = permissionButton;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {

        // The button's data must hold a SimplePermission under dataKey, or the cast fails.
        PermissionLookup.SimplePermission simplePermission = (PermissionLookup.SimplePermission) permissionButton.getData(dataKey);

        if (simplePermission.equals(PermissionLookup.SimplePermission.SPECIAL) && !permissionButton.getSelection()) {
            for (int i = 7; i < 20; i++) {
                dialog.permissionButtons[i].setSelection(false);
            }
        } else if (!simplePermission.equals(PermissionLookup.SimplePermission.SPECIAL)) {
            // Clears the whole advanced row before applying the permission's ids whenever button 6
            // is checked.
            if (dialog.permissionButtons[6].getSelection()) {
                for (int i = 7; i < 20; i++) {
                    dialog.permissionButtons[i].setSelection(false);
                }
            }
            // Advanced id n lives at button index n + 7, so id 2 maps to button 9; every button
            // mapped to this permission takes the clicked button's state.
            for (Integer integer : PermissionLookup.SIMPLE_PERMISSION_IDS.get(simplePermission)) {
                dialog.permissionButtons[integer + 7].setSelection(permissionButton.getSelection());
            }
        }

        // A synthetic event makes button 7's selection listeners run even though no user clicked
        // it, so the simple row is rebuilt after the change.
        dialog.permissionButtons[7].notifyListeners(SWT.Selection, new Event());
    }

    private final Button permissionButton;
    private final PermissionEditDialog dialog;
    /**
     * Widget data key under which each simple permission button stores its SimplePermission,
     * computed once when the class loads.
     */
    private static final String dataKey = decode(unmask(""));

    // Decodes the masked string constants
    private static char[] unmask(String str) {
        char[] chars = str.toCharArray();
        // Only a one-character input is XORed with the fixed mask; every other length passes
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 0x76;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles every five characters, so character 5 reuses the key of character 0.
            switch (i % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 114;
                    break;
                default:
                    key = 118;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal results share one String instance.
        return new String(chars).intern();
    }
}
