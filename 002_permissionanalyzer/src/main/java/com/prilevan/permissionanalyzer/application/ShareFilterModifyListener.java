/*
 * Copies the limit spinner's value into every share entry whenever the watched control changes,
 * then refreshes the share table. Under the trial edition the spinner is first clamped. A value of
 * 0, or one above LicenseLimits.getMaxQuantity, is reported to the user and replaced with that
 * maximum, so the entries receive the capped value.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class ShareFilterModifyListener implements ModifyListener {
    
    final NetworkShareDialog dialog;

    /**
     * Index 2 is passed to showMessage together with the text built from index 1, the maximum and
     * index 0.
     */
    private static final String[] messages = new String[] {
            decode(prepare("")),
            decode(prepare("")), 
            decode(prepare("")) };

    ShareFilterModifyListener(NetworkShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void modifyText(ModifyEvent event) {
        // Example: with a maximum of 100, a selection of 0 or 250 becomes 100, while 40 passes
        // unchanged.
        if (com.prilevan.permissionanalyzer.application.util.LicenseManager.getEdition().equals(com.prilevan.permissionanalyzer.application.util.LicenseType.TRIAL)
                && (dialog.limitSpinner.getSelection() == 0 || dialog.limitSpinner.getSelection() > com.prilevan.permissionanalyzer.LicenseLimits.getMaxQuantity())) {
            UserDialogs.showMessage(1, messages[2],
                    new StringBuilder(messages[1]).append(com.prilevan.permissionanalyzer.LicenseLimits.getMaxQuantity()).append(messages[0]).toString());
            dialog.limitSpinner.setSelection(com.prilevan.permissionanalyzer.LicenseLimits.getMaxQuantity());
        }

        // Every entry gets the same count, overwriting the value copied from the spinner when the
        // entry was added.
        for (final Iterator it = dialog.shares.iterator(); it.hasNext();) {
            ShareEntry entry = (ShareEntry) it.next();

            entry.setCount(dialog.limitSpinner.getSelection());
        }

        dialog.shareTable.refresh();
    }

    private static char[] prepare(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 127;
        }

        return chars;
    }

    // XOR-decodes an obfuscated message literal with a repeating five-character key.
    private static String decode(char[] arr) {
        for (int index = 0, size = arr.length; index < size; index++) {
            arr[index] ^= switch (index % 5) {
                case 1 -> 29;
                case 2 -> /* t */'t';
                case 3 -> /* > */'>';
                case 4 -> /* DEL */'\177';
                default -> /* = */'=';
            };
        }
        return new String(arr).intern();
    }
}
