/*
 * Calls refreshStatus on the LicenseDialog passed to its constructor, so that call can be
 * scheduled as a Runnable.
 */
package com.prilevan.permissionanalyzer.application;

class OwnerActionRunnable implements Runnable {
    
    final LicenseDialog dialog;

    OwnerActionRunnable(LicenseDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.refreshStatus();
    }

}
