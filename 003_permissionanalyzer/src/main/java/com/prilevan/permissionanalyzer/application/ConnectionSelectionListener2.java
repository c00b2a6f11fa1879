/*
 * Switches the owning dialog's directory connection when the user picks a different entry in the
 * LDAP connection combo. selectionChanged maps the combo's selection index onto the dialog's
 * organizationalUnits list. It then disconnects, connects to the chosen entry, rebuilds the tree
 * and empties the results viewer. On failure it logs the error, shows an error dialog and, for an
 * active entry, resets that entry's target. The labels array holds the message texts, built once
 * at class load through prepare and decode.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import com.prilevan.permissionanalyzer.LdapAuthHelper;

class ConnectionSelectionListener2 implements ISelectionChangedListener {
    private final ComboViewer ldapConnectionCombo;
    /**
     * Owning dialog, held from construction; its organizationalUnits, directory, resultsViewer and
     * refreshTree are what this listener drives.
     */
    final LdapOuDialog this$0;
    private static final String[] labels = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    ConnectionSelectionListener2(LdapOuDialog ldapOuDialog, ComboViewer comboViewer) {
        this.this$0 = ldapOuDialog;
        this.ldapConnectionCombo = comboViewer;
    }

    @Override // org.eclipse.jface.viewers.ISelectionChangedListener
    public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
        // The combo index must line up with positions in organizationalUnits. This lookup runs
        // before the try, so an index that does not fit is not handled by the catch below.
        PolicyEntry policyEntry = this.this$0.organizationalUnits.get(this.ldapConnectionCombo.getCombo().getSelectionIndex());
        try {
            ApplicationUtil.setWaitCursor();
            // Disconnecting before connecting leaves only the new connection open. refreshTree
            // runs after connect so the tree is read from the chosen directory, and results from
            // the previous one are replaced by an empty list.
            this.this$0.directory.disconnect();
            this.this$0.directory.connect(policyEntry);
            this.this$0.refreshTree();
            this.this$0.resultsViewer.setInput(new ArrayList<>());
            ApplicationUtil.setArrowCursor();
        } catch (Exception e) {
            try {
                // The arrow cursor is restored here as well, because the success path that resets
                // it was cut short by the exception.
                ApplicationUtil.setArrowCursor();
                LdapOuDialog.logger.error(labels[2], e);
                LdapOuDialog.logger.info(policyEntry.toString());
                MessageDialog.openError(null, labels[1], String.valueOf(labels[0]) + LdapAuthHelper.classifyError(e.toString()));
                // Only an active entry has its target set to an empty string after a failed
                // connect; inactive entries are left as they were.
                if (policyEntry.isActive()) {
                    policyEntry.setTarget("");
                }
            } catch (Exception e2) {
                throw e2;
            }
        }
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * before decode sees it.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 'X';
        }
        return charArray;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(char[] cArr) {
        int length = cArr.length;
        char[] cArr2 = cArr;
        // Each character is XORed in place with a key that cycles every five positions, so the
        // passed array is overwritten. The result is interned, so equal texts share one instance.
        for (int i2 = 0; i2 < length; i2++) {
            char[] cArr3 = cArr2;
            int i3 = i2;
            char c = cArr3[i3];
            int i;
            switch (i2 % 5) {
                case 0:
                    i = 97;
                    break;
                case 1:
                    i = 87;
                    break;
                case 2:
                    i = 47;
                    break;
                case 3:
                    i = 97;
                    break;
                default:
                    i = 88;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
