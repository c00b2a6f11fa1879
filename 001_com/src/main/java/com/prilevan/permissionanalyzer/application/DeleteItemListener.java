/*
 * Deletes the account selected in the dialog's table, unless a scan rule from PermissionSettings
 * still refers to it by order number. In that case an error dialog is shown and nothing changes.
 * After a removal the form is reset, the viewer is refreshed, and the delete and test-connection
 * buttons are disabled.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class DeleteItemListener extends SelectionAdapter {

    final SettingsDialog dialog;

    private final Button deleteButton;
    
    private final Button testConnectionButton;

    /**
     * Constructor
     * @param dlg the settings dialog instance
     */
    DeleteItemListener(SettingsDialog dlg, Button deleteButton, Button testConnectionButton) {
        dialog = dlg;
        this.deleteButton = deleteButton;
        this.testConnectionButton = testConnectionButton;
    }

    /**
     * {@inheritDoc}
     */
    public void widgetSelected(final SelectionEvent e) {
        // The selection index is read here and again for removal, so table rows and the accounts
        // list must stay in the same order.
        final ScanSettings profile = dialog.accounts.get(dialog.accountViewer.getTable().getSelectionIndex());
        
        // Rules are linked to accounts by order value rather than by object identity, so any rule
        // whose settings share this order blocks the deletion.
        for (ScanRule opt : PermissionSettings.getInstance().getGroups()) {
            if (opt.getSettings().getOrder() == profile.getOrder()) {
                MessageDialog.openError(null, messages[0], messages[1]);
                return;
            }
        }
        // An int argument selects List.remove(int), which removes by position, not by value.
        dialog.accounts.remove(dialog.accountViewer.getTable().getSelectionIndex());
        
        dialog.resetForm();
        
        dialog.accountViewer.refresh();

        // Both buttons act on a selected row, and the removal leaves none selected.
        deleteButton.setEnabled(false);
        testConnectionButton.setEnabled(false);
    }

    private static final String[] messages = {
        /*00*/ unmaskString(toCharsMasked("")),
        /*01*/ unmaskString(toCharsMasked("")),
    };

    /**
     * Returns the argument's chars, changing only a one-char argument by an XOR with 124.
     */
    private static char[] toCharsMasked(String arg) {
        char[] x = arg.toCharArray();
        if (x.length == 1) {
            x[0] = (char) (x[0] ^ 124);
        }
        return x;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, then interns the resulting
     * string.
     */
    private static String unmaskString(char[] x) {
        int i = 0;
        for (int len = x.length; i < len; i++) {
            int xor = 124;
            switch (i%5) {
            case 0: xor = 39; break;
            case 1: xor = 23; break;
            case 2: xor = 11; break;
            case 3: xor = 63; break;
            case 4: xor = 124; break;
            }
            x[i] = (char) (x[i] ^ xor);
        }
        return (new String(x)).intern();
    }    
}
