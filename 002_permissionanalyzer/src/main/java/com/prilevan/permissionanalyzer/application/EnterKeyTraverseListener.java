/*
 * Passes the Return key in the export dialog on to ExportDialog.access$2 with true; detail 4 is
 * SWT.TRAVERSE_RETURN, so other traversals such as Tab are ignored.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class EnterKeyTraverseListener implements TraverseListener {
    final ExportDialog this_dialog;

    EnterKeyTraverseListener(ExportDialog exportDialog) {
        this.this_dialog = exportDialog;
    }

    public void keyTraversed(TraverseEvent traverseEvent) {
        if (traverseEvent.detail == 4) {
            ExportDialog.access$2(this.this_dialog, true);
        }
    }
}
