/*
 * Tests the connection for the account selected in the dialog's table. It stores that account as
 * the dialog's current account, creates a DirectoryService through ConnectionHelper, and tries to
 * connect. On success it disconnects at once and shows an information dialog. The wait cursor is
 * shown during the attempt.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.ConnectionHelper;
import com.prilevan.permissionanalyzer.DirectoryService;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ApplyPermissionListener extends SelectionAdapter {
    
    final SettingsDialog dialog;
    
    /**
     * Constructor
     * @param dlg the settings dialog instance
     */    
    ApplyPermissionListener(SettingsDialog dlg) {
        dialog = dlg;
    }

    /**
     * {@inheritDoc}
     */
    public void widgetSelected(SelectionEvent e) {
        
        ApplicationUtil.setWaitCursor();

        // The table's selection index is used directly as a list index, so a row must be selected
        // and table rows must stay in the same order as the accounts list.
        dialog.currentAccount = dialog.accounts.get(dialog.accountViewer.getTable().getSelectionIndex());
        
        DirectoryService svc = ConnectionHelper.create();
        if (ConnectionHelper.tryConnect(dialog.currentAccount, svc)) {
            // The connection serves only as a check, so it is closed right after it succeeds.
            svc.disconnect();
            MessageDialog.openInformation(null, messages[0], messages[1]);
        }

        ApplicationUtil.setArrowCursor();
    }

    private static final String[] messages = {
        /*00*/ unmaskString(toCharsMasked("")),
        /*01*/ unmaskString(toCharsMasked(""))
    };

    private static char[] toCharsMasked(String arg) {
        char[] x = arg.toCharArray();
        if (x.length == 1) {
            x[0] = (char) (x[0] ^ 120);
        }
        return x;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5 and interns the result; every
     * remainder has its own case.
     */
    private static String unmaskString(char[] x) {
        int i = 0;
        for (int len = x.length; i < len; i++) {
            int xor = 120;
            switch (i%5) {
            case 0: xor = 64; break;
            case 1: xor = 73; break;
            case 2: xor = 0x38; break;
            case 3: xor = 116; break;
            case 4: xor = 120; break;
            }
            x[i] = (char) (x[i] ^ xor);
        }
        return (new String(x)).intern();
    }    
}
