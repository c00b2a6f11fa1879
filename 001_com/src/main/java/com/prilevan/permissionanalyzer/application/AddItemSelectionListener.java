/*
 * Handles the add action of the settings dialog. It builds a new ScanSettings from the form and
 * rejects it with an error dialog if parsing fails, a required field is empty, or its label
 * matches an existing entry ignoring case. Otherwise it appends the profile with the next order
 * number. It reads and writes the dialog's package-visible fields directly, and its messages come
 * from a static table built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AddItemSelectionListener extends SelectionAdapter {
    
    final SettingsDialog dialog;
    
    
    /**
     * Constructor
     * @param dlg the settings dialog instance
     */
    AddItemSelectionListener(SettingsDialog dlg) {
        dialog = dlg;
    }

    /**
     * {@inheritDoc}
     */
    public void widgetSelected(SelectionEvent e) {
        ScanSettings profile = new ScanSettings();
        try {
            // A NumberFormatException from fillAccount means a numeric form field could not be
            // parsed, so the profile is dropped and nothing is added.
            dialog.fillAccount(profile);
        } catch (NumberFormatException ex) {
            MessageDialog.openError(null, messages[7], messages[6]);
            return;
        }
        if (dialog.nameText.getText().length()==0 || dialog.hostCombo.getText().length()==0 ||
            dialog.portCombo.getText().length()==0 || (dialog.commentText.getText().length()==0 && !profile.getScope().equals(AuthMethod.GSSAPI))) {
            MessageDialog.openError(null, messages[8], messages[3]);
            return;
        }
        boolean descriptionOkay = true;
        // Labels are compared case-insensitively, so "Main" and "main" count as duplicates.
        for (ScanSettings acc : dialog.accounts) {
            if (acc.getLabel().equalsIgnoreCase(profile.getLabel())) {
                MessageDialog.openError(null, messages[4], new StringBuilder(messages[0]).append(profile.getLabel()).append(messages[2]).toString());
                return;
            }
        }
        // the description must contain at least one of the checked markers
        if (!((dialog.commentText.getText().indexOf("") != -1) || (dialog.commentText.getText().indexOf("") != -1) || (dialog.commentText.getText().indexOf("") != -1))) {
            MessageDialog.openError(null, messages[1], messages[5]);
            descriptionOkay = false;
        }
        if (descriptionOkay) {
            // The new order is one more than the largest existing order; starting at -1 gives 0
            // for an empty list, and orders 0, 3, 1 give 4.
            int maxOrder = -1;
            
            for (ScanSettings acc : dialog.accounts) {
                maxOrder = Math.max(maxOrder, acc.getOrder());
            }
            profile.setOrder(maxOrder + 1);
            
            dialog.accounts.add(profile);
            
            // The form is cleared and the viewer refreshed only after the add, so the table shows
            // the new entry.
            dialog.resetForm();
            
            dialog.accountViewer.refresh();
        }
    }

    private static final String[] messages = {
        /*00*/ unmaskString(toCharsMasked("")),
        /*01*/ unmaskString(toCharsMasked("")),
        /*02*/ unmaskString(toCharsMasked("")),
        /*03*/ unmaskString(toCharsMasked("")),
        /*04*/ unmaskString(toCharsMasked("")),
        /*05*/ unmaskString(toCharsMasked("")),
        /*06*/ unmaskString(toCharsMasked("")),
        /*07*/ unmaskString(toCharsMasked("")),
        /*08*/ unmaskString(toCharsMasked(""))
    };

    /**
     * Returns the argument's chars, changing only a one-char argument by an XOR with 11 before
     * unmaskString applies its own keys.
     */
    private static char[] toCharsMasked(String arg) {
        char[] x = arg.toCharArray();
        if (x.length == 1) {
            x[0] = (char) (x[0] ^ 11);
        }
        return x;
    }

    /**
     * XORs each char in place with a key picked by its index mod 5, then returns the interned
     * string; the switch covers every remainder, so the initial key is always replaced.
     */
    private static String unmaskString(char[] x) {
        int i = 0;
        for (int len = x.length; i < len; i++) {
            int xor = 11;
            switch (i%5) {
            case 0: xor = 10; break;
            case 1: xor = 66; break;
            case 2: xor = 0x68; break;
            case 3: xor = 28; break;
            case 4: xor = 11; break;
            }
            x[i] = (char) (x[i] ^ xor);
        }
        return (new String(x)).intern();
    }    
}
