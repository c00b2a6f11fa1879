/*
 * Lets the user fill the OU text field by browsing. It first checks that a connection is selected
 * in the combo, then takes the settings entry at the same index and opens an OuSearchDialog for it
 * on the active shell. On OK with a chosen container, that container's hint is copied into the
 * part's ouText. With no combo selection, it shows an error and returns before any dialog opens.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.OuSearchDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ScanLdapPart$4 extends SelectionAdapter {
    final ScanLdapPart owner;
    /**
     * Label 1 is the error title and label 0 is its message.
     */
    private static final String[] labels = { decodeString(toXorChars("")), decodeString(toXorChars("")) };

    ScanLdapPart$4(ScanLdapPart parent) {
        this.owner = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.connectionCombo.getCombo().getSelectionIndex() == -1) {
            MessageDialog.openError(null, labels[1], labels[0]);
            return;
        }
        // Assumes the settings list is in the same order as the combo items, because the combo
        // index selects the entry.
        ScanSettings container = PermissionSettings.getInstance().getEntries().get(owner.connectionCombo.getCombo().getSelectionIndex());
        OuSearchDialog dialog = new OuSearchDialog(Display.getCurrent().getActiveShell(), null, true, container, false, false);
        // Cancel, or OK with no selected container, leaves ouText unchanged.
        if (dialog.open() == Window.OK)
            if (dialog.getSelectedContainer() != null)
                owner.ouText.setText(dialog.getSelectedContainer().getHint());
    }

    /**
     * XORs the character with '4' only when the input is one character long; otherwise the
     * characters are returned as they are.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '4');
        }
        return chars;
    }

    /**
     * XORs position i with the key for i modulo 5, writes the result back into the array and
     * interns it.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 0x4E;
                    break;
                case 1:
                    keyChar = 0x71;
                    break;
                case 2:
                    keyChar = 0x38;
                    break;
                case 3:
                    keyChar = 0x28;
                    break;
                default:
                    keyChar = 0x34;
            }
            char encodedChar = chars[i];
            encodedChar = (char) (encodedChar ^ keyChar);
            chars[i] = encodedChar;
        }
        return new String(chars).intern();
    }
}
