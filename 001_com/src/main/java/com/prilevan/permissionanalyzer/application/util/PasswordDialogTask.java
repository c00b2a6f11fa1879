/*
 * Runnable that opens the given password dialog and stores what `open()` returns in the static
 * `PasswordHolder.password` field.
 */
package com.prilevan.permissionanalyzer.application.util;

import com.prilevan.permissionanalyzer.application.PasswordDialog;

class PasswordDialogTask implements Runnable {
    private final PasswordDialog passwordDialog;

    PasswordDialogTask(PasswordDialog passwordDialog) {
        this.passwordDialog = passwordDialog;
    }

    @Override
    public void run() {
        PasswordHolder.password = passwordDialog.open();
    }
}
