package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AnalysisState;
import com.prilevan.permissionanalyzer.application.AnalyzerSettings;
import com.prilevan.permissionanalyzer.application.PrincipalType;
import com.prilevan.permissionanalyzer.application.ScanDetails;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$7 extends SelectionAdapter {
    final ScanLdapPart owner;
    private static final String[] messages = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")),
            decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

    ScanLdapPart$7(ScanLdapPart parent) {
        this.owner = parent;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (owner.connectionCombo.getCombo().getItemCount() == 0) {
            MessageDialog.openError(null, messages[5], messages[3]);
            return;
        }
        if (owner.connectionCombo.getCombo().getSelectionIndex() == -1) {
            MessageDialog.openError(null, messages[1], messages[0]);
            return;
        }
        if (owner.ouText.getText().length() == 0) {
            MessageDialog.openError(null, messages[4], messages[2]);
            return;
        }
        AnalysisState a = new AnalysisState();
        a.setLabel(owner.ouText.getText());
        a.setReport(AnalyzerSettings.getInstance().getRuleEntries().get(owner.connectionCombo.getCombo().getSelectionIndex()));
        a.setSource((PrincipalType) ((IStructuredSelection) owner.typeCombo.getSelection()).getFirstElement());
        a.setDetails((ScanDetails) ((IStructuredSelection) owner.scopeCombo.getSelection()).getFirstElement());
        a.setEnabled(true);
        int maxLevel = -1;
        for (AnalysisState d : owner.entries)
            maxLevel = Math.max(maxLevel, d.getLevel());
        a.setLevel(maxLevel + 1);
        owner.entries.add(a);
        owner.saveEntries();
        owner.resetForm();
    }

    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'u');
        }
        return chars;
    }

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
