/*
 * Fills the target edit dialog's path field from a native chooser. A directory dialog is shown
 * when the target's rule is AccessLevel.DIRECTORY, otherwise a file-open dialog. A cancelled
 * chooser returns null and leaves the field as it was.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

class FilePathBrowseListener extends SelectionAdapter {
    private final Composite container;
    final TargetEditDialog owner;

    FilePathBrowseListener(TargetEditDialog owner, Composite composite) {
        this.owner = owner;
        this.container = composite;
    }

    public void widgetSelected(SelectionEvent event) {
        String result;
        if (this.owner.target.getRule().equals(AccessLevel.DIRECTORY)) {
            // The directory dialog is parented on the container's shell, while the file dialog
            // below uses the edit dialog's own shell.
            result = new DirectoryDialog(this.container.getShell()).open();
            if (HeaderDialogBase.compactMode == 0) {
                if (result != null) {
                    this.owner.pathText.setText(result);
                    return;
                }
                return;
            }
        }
        result = new FileDialog(this.owner.getShell(), SWT.OPEN).open();
        if (result != null) {
            this.owner.pathText.setText(result);
        }
    }
}
