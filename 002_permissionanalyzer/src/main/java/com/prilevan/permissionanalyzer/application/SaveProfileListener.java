/*
 * Adds a new scan profile to the settings dialog when the save button is pressed. The form is
 * first copied into a fresh ScanProfile; then required fields, name uniqueness and description
 * content are checked, and any failure shows an error dialog and returns without changing the
 * list. A valid profile gets the next sequence number, is appended to the dialog's entries, the
 * form is cleared and the table viewer refreshed. The error titles and texts come from the static
 * messages array, chosen by index.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SaveProfileListener extends SelectionAdapter {
    SaveProfileListener(SettingsDialog scanDialog) {
        this.dialog = scanDialog;
    }

    public void widgetSelected(SelectionEvent e) {
        ScanProfile scanProfile = new ScanProfile();
        try {
            // applyEntry fills the profile from the form; a NumberFormatException means a numeric
            // field failed to parse, so saving stops.
            dialog.applyEntry(scanProfile);
        } catch (NumberFormatException exc) {
            MessageDialog.openError(null, messages[4], messages[3]);
            return;
        }

        // && binds tighter than ||, so name, realm and port are always required, but the
        // description is required only when the policy is not GSSAPI.
        if (dialog.nameText.getText().length() == 0 || dialog.realmCombo.getText().length() == 0 || dialog.portCombo.getText().length() == 0 || dialog.descriptionText.getText().length() == 0 && !scanProfile.getPolicy().equals(AuthMethod.GSSAPI)) {
            MessageDialog.openError(null, messages[6], messages[0]);
            return;
        }

        for (ScanProfile profile : dialog.entries) {
            // Names are compared ignoring case, so a new profile cannot share its name with an
            // existing one even if the letters differ only in case.
            if (profile.getName().equalsIgnoreCase(scanProfile.getName())) {
                MessageDialog.openError(null, messages[1], new StringBuilder(messages[5]).append(scanProfile.getName()).append(messages[2]).toString());
                return;
            }
        }

        if (dialog.descriptionText.getText().indexOf("") == -1 && dialog.descriptionText.getText().indexOf("") == -1 && dialog.descriptionText.getText().indexOf("") == -1) {
            MessageDialog.openError(null, messages[7], messages[8]);
            return;
        }

        // Starting at -1 makes the first profile in an empty list get sequence 0; with existing
        // sequences 0, 3 and 1 the new one gets 4.
        int maxSequence = -1;

        for (ScanProfile profile : dialog.entries) {
            maxSequence = Math.max(maxSequence, profile.getSequence());
        }

        scanProfile.setSequence(maxSequence + 1);

        dialog.entries.add(scanProfile);

        // The form is cleared only after the profile has been added, since the profile already
        // holds its own copy of the values.
        dialog.clearForm();

        dialog.tableViewer.refresh();
    }

    private final SettingsDialog dialog;

    /**
     * Error titles and texts are decoded once when the class loads; the listener selects each one
     * by a fixed index.
     */
    private static final String[] messages = new String[]{
            decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")),
            decode(unmask("")), decode(unmask("")), decode(unmask("")),
            decode(unmask(""))
    };

    // Decodes the masked string constants
    private static char[] unmask(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input is XORed with the fixed mask; longer or empty strings are
            // returned unchanged.
            chars[0] ^= 0x39;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Each character is XORed with one of five keys picked by its position modulo 5, so
            // the sequence of keys repeats every five characters.
            switch (i % 5) {
                case 0:
                    key = 34;
                    break;
                case 1:
                    key = 15;
                    break;
                case 2:
                    key = 86;
                    break;
                case 3:
                    key = 28;
                    break;
                default:
                    key = 57;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // The decoded text is interned so equal messages share one String instance.
        return new String(chars).intern();
    }
}
