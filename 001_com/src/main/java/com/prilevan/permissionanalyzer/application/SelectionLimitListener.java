/*
 * Whenever the spinner text changes, applies the value of a NetworkShareDialog limit spinner to
 * every PermissionEntry as its size. Trial editions are first clamped to at most 5, and the share
 * table is refreshed afterwards. The error text comes from the labels array, decoded once when the
 * class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class SelectionLimitListener implements ModifyListener
{
    final NetworkShareDialog dialog;

    SelectionLimitListener(NetworkShareDialog dialog)
    {
        this.dialog = dialog;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events. ModifyEvent)
     */
    public void modifyText(ModifyEvent arg0)
    {
        int mode = ControlFlags.mode;
        if (LicenseManager.getEdition().equals(LicenseType.TRIAL))
        {
            // For trial editions, 0 or anything above 5 is rejected: an error is shown and the
            // spinner is reset to 5, e.g. typing 8 leaves every entry with size 5.
            if (dialog.limitSpinner.getSelection() == 0 || dialog.limitSpinner.getSelection() > 5)
            {
                MessageDialogs.showMessage(MessageDialog.ERROR, labels[1], labels[0]);
                dialog.limitSpinner.setSelection(5);
            }
        }
        Iterator<PermissionEntry> iterator = dialog.items.iterator();
        boolean done = false;
        // With a nonzero mode the first entry is set before the loop, and the loop then covers the
        // rest, so each entry is set exactly once in either case.
        if (mode != 0)
        {
            PermissionEntry first = iterator.next();
            first.setSize(dialog.limitSpinner.getSelection());
        }
        while (!done)
        {
            if (iterator.hasNext())
            {
                PermissionEntry entry = iterator.next();
                entry.setSize(dialog.limitSpinner.getSelection());
            }
            else
            {
                done = true;
            }
        }
        // Refreshes so the table shows the new sizes.
        dialog.shareTable.refresh();
    }

    /**
     * A one-character input is pre-XORed with the key of xorDecode's default branch; other inputs
     * are returned unchanged.
     */
    private static char[] toCharBuffer(String string)
    {
        char[] data = string.toCharArray();
        if (data.length == 1) data[0] = (char) (data[0] ^ 'v');
        return data;
    }

    /**
     * XORs each char in place with a key chosen by its index mod 5 and returns the interned
     * result.
     */
    private static String xorDecode(char[] string)
    {
        int length = string.length;
        int stringLen = length;
        for (int x = 0; stringLen > x; x++)
        {
            char chr = string[x];
            switch (x % 5)
            {
                case 0:
                    chr = (char) (chr ^ '\017');
                    break;
                case 1:
                    chr = (char) (chr ^ '|');
                    break;
                case 2:
                    chr = (char) (chr ^ '&');
                    break;
                case 3:
                    chr = (char) (chr ^ '\013');
                    break;
                default:
                    chr = (char) (chr ^ 'v');
                    break;
            }
            string[x] = chr;
        }

        return new String(string).intern();
    }

    /**
     * Both entries are passed to the trial-limit error dialog.
     */
    private static final String[] labels = { 
        xorDecode(toCharBuffer("")),
        xorDecode(toCharBuffer("")), };
}
