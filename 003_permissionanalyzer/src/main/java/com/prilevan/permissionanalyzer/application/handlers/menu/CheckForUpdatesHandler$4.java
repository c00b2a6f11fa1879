/*
 * Runnable that shows one dialog over the parent shell: an error dialog when the flag is set,
 * otherwise an information dialog. showMessage in CheckForUpdatesHandler runs it through syncExec.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

class CheckForUpdatesHandler$4 implements Runnable {
    final CheckForUpdatesHandler outer;
    private final boolean error;
    private final Shell parent;
    private final String title;
    private final String msg;

    CheckForUpdatesHandler$4(CheckForUpdatesHandler handler, boolean error, Shell shell, String title, String msg) {
        this.outer = handler;
        this.error = error;
        this.parent = shell;
        this.title = title;
        this.msg = msg;
    }

    @Override
    public void run() {
        if (error) {
            MessageDialog.openError(parent, title, msg);
            // While suppressErrors is nonzero, an error dialog is followed by an information
            // dialog with the same title and text.
            if (CheckForUpdatesHandler.suppressErrors == 0)
                return;
        }
        MessageDialog.openInformation(parent, title, msg);
    }
}
