/*
 * Reconnects the LDAP container dialog whenever another connection is picked in its combo. The
 * matching ScanSettings is looked up by index, the service is disconnected and reconnected,
 * containers are reloaded and the table is emptied. On any failure the cursor is restored, the
 * error and the profile are logged, and a message dialog shows a classified reason. A strict
 * profile also has its pattern reset.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.ConnectionHelper;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class LdapConnectionSelectionListener implements ISelectionChangedListener {
    // XOR key cycled over the characters of each embedded string
    private static char[] lookup = new char[]{112, 20, 115, 75, 88};
    final LdapContainerDialog this_dialog;
    private final ComboViewer ldapConnectionCombo;
    /**
     * Placed after lookup so decode can read the key while the static initializers run.
     */
    private static final String[] labels = {decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};

    LdapConnectionSelectionListener(LdapContainerDialog ldapOuSelectionDialog, ComboViewer comboViewer) {
        this.this_dialog = ldapOuSelectionDialog;
        this.ldapConnectionCombo = comboViewer;
    }

    @Override // org.eclipse.jface.viewers.ISelectionChangedListener
    public void selectionChanged(SelectionChangedEvent selectionChangedEvent) {
        // The combo index must line up with dialog.domains. This lookup sits outside the try, so
        // an out-of-range index is not handled by the catch below.
        ScanSettings scanProfile = this.this_dialog.domains.get(this.ldapConnectionCombo.getCombo().getSelectionIndex());
        try {
            ApplicationUtil.setWaitCursor();
            // The old connection is dropped before the new profile is used, and refreshContainers
            // runs only if connect returned without throwing.
            this.this_dialog.ldapService.disconnect();
            this.this_dialog.ldapService.connect(scanProfile);
            this.this_dialog.refreshContainers();
            // An empty list clears the rows left from the earlier connection.
            this.this_dialog.containerTable.setInput(new ArrayList());
            ApplicationUtil.setArrowCursor();
        } catch (Exception e) {
            // Restored first, so the pointer is normal again while the blocking error dialog below
            // is open.
            ApplicationUtil.setArrowCursor();
            LdapContainerDialog.LOGGER.error(labels[2], e);
            LdapContainerDialog.LOGGER.info(scanProfile.toString());
            // The exception's toString() goes through ConnectionHelper.classifyError, and its
            // result is appended after labels[0].
            StringBuilder message = new StringBuilder(labels[0]).append(ConnectionHelper.classifyError(e.toString()));
            MessageDialog.openError(null, labels[1], message.toString());
            // Only strict profiles have their pattern set to an empty string after a failure;
            // others keep theirs.
            if (scanProfile.isStrict()) {
                scanProfile.setPattern("");
            }
        }
    }

    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ lookup[i % 5]);
        }
        return new String(chars).intern();
    }
}
