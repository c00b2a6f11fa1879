/*
 * Adds a new scan rule built from the part's form when the add button is clicked. Three checks run
 * in order, and each shows an error and stops: the combo has no items, no item is selected, or the
 * OU text is empty. Otherwise it fills a ScanRule from the OU text, the settings at the combo's
 * index and the first element of the subject and scope selections. It marks the rule modified,
 * gives it the next free index, appends it to owner.entries, saves and resets the form.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.PermissionSettings;
import com.prilevan.permissionanalyzer.application.ScanTarget;
import com.prilevan.permissionanalyzer.application.ScanSource;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$7 extends SelectionAdapter {
    final ScanLdapPart owner;
    /**
     * Pairs of title and message: 5 and 3 for an empty combo, 1 and 0 for no selection, 4 and 2
     * for empty OU text.
     */
    private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

    ScanLdapPart$7(ScanLdapPart parent) {
        this.owner = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // The empty-combo check comes first so that users with no connections get their own
        // message rather than the no-selection one.
        if (owner.connectionCombo.getCombo().getItemCount() == 0) {
            MessageDialog.openError(null, messages[5], messages[3]);
            return;
        }
        if (owner.connectionCombo.getCombo().getSelectionIndex() == -1) {
            MessageDialog.openError(null, messages[1], messages[0]);
            return;
        }
        // Only a length of zero is rejected; text made only of spaces passes.
        if (owner.ouText.getText().length() == 0) {
            MessageDialog.openError(null, messages[4], messages[2]);
            return;
        }
        ScanRule a = new ScanRule();
        a.setKey(owner.ouText.getText());
        a.setSettings(PermissionSettings.getInstance().getEntries().get(owner.connectionCombo.getCombo().getSelectionIndex()));
        a.setTarget((ScanTarget) ((IStructuredSelection) owner.subjectCombo.getSelection()).getFirstElement());
        a.setSource((ScanSource) ((IStructuredSelection) owner.scopeCombo.getSelection()).getFirstElement());
        a.setModified(true);
        // Starting at -1 makes the first rule in an empty list get index 0. With existing indices
        // 0, 3 and 1, the maximum is 3, so the new rule gets 4, and gaps are kept.
        int maxLevel = -1;
        for (ScanRule d : owner.entries)
            maxLevel = Math.max(maxLevel, d.getIndex());
        a.setIndex(maxLevel + 1);
        owner.entries.add(a);
        // Saving happens before resetForm, which refreshes the table and clears the selected
        // entry.
        owner.saveEntries();
        owner.resetForm();
    }

    /**
     * Only one-character input has its character XORed with 'u'; any other length is returned
     * unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'u');
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by position modulo 5, and the decoded result is
     * interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 0xB;
                    break;
                case 1:
                    keyChar = 0x39;
                    break;
                case 2:
                    keyChar = 0x1C;
                    break;
                case 3:
                    keyChar = 0x7D;
                    break;
                default:
                    keyChar = 0x75;
            }
            char encodedChar = chars[i];
            encodedChar = (char) (encodedChar ^ keyChar);
            chars[i] = encodedChar;
        }
        return new String(chars).intern();
    }
}
