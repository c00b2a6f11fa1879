package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.PermissionLookup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;

/**
 *
 * Treats the {@link PermissionLookup.SimplePermission#SPECIAL} permissions as a group of permissions.
 */
@SuppressWarnings("unused")
class PermissionToggleListener extends SelectionAdapter {

    final AclPermissionDialog aclDialog;
    private final Button permissionButton;

    PermissionToggleListener(AclPermissionDialog aclDialog,
                             Button permissionButton) {
        this.aclDialog = aclDialog;
        this.permissionButton = permissionButton;
    }

    private static final String dataKey = decodeXor(toXorChars(""));

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {

        PermissionLookup.SimplePermission permData =
                (PermissionLookup.SimplePermission) permissionButton.getData(
                        dataKey);

        /* if we unchecked the special button then uncheck the individual
         * permissions associated with SPECIAL permission
         */
        if (permData.equals(PermissionLookup.SimplePermission.SPECIAL) &&
                !permissionButton.getSelection()) {
            for (int i = 7; i < 20; i++) {
                aclDialog.permissionButtons[i].setSelection(false);
            }
        }

        if (!permData.equals(PermissionLookup.SimplePermission.SPECIAL)) {
            /* if the SPECIAL button (index 6) is checked, first clear
             * all individual permissions (index 7 and up)
             */
            if (aclDialog.permissionButtons[6].getSelection()) {
                for (int i = 7; i < 20; i++) {
                    aclDialog.permissionButtons[i].setSelection(false);
                }
            }

            /* apply this button's selection to its individual permissions */
            Integer[] permissions = PermissionLookup.PERMISSION_INDICES.get(permData);

            for (Integer permissionId : permissions) {
                aclDialog.permissionButtons[permissionId + 7].setSelection(
                        permissionButton.getSelection());
            }
        }
        /* fire a selection event on the first individual permission
         * button (index 7) so dependent state is updated.
         */
        aclDialog.permissionButtons[7].notifyListeners(SWT.Selection,
                new Event());

    }

    private static char[] toXorChars(String input) {
        char[] tempArray = input.toCharArray();
        if (tempArray.length == 1) {
            tempArray[0] ^= 117;
        }
        return tempArray;
    }

    private static String decodeXor(char[] charMess) {
        for (int i = 0; i < charMess.length; i++) {
            charMess[i] ^= switch (i % 5) {
                case 0     -> 70;
                case 1     -> 23;
                case 2     -> 83;
                case 3     -> 62;
                default    -> 117;
            };
        }
        return new String(charMess).intern();
    }

}
