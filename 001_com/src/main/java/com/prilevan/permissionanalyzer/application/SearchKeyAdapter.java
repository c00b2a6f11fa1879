/*
 * Key listener for MemberInfoDialog's search field. On each key release, if the field is not
 * disposed, the down arrow moves focus to the result table; any other key runs the dialog's static
 * performSearch with the current text, the selection and whether Enter was pressed. A nonzero
 * AbstractInfoDialog.layoutFlag makes the down arrow run the search too.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyAdapter extends KeyAdapter {
    SearchKeyAdapter(MemberInfoDialog memberInfoDialog) {
        this.memberInfoDialog = memberInfoDialog;
    }

    final MemberInfoDialog memberInfoDialog;

    @Override
    public void keyReleased(final KeyEvent event) {
        // Reading text from a disposed SWT widget throws SWTException, so releases that arrive
        // after the field is gone are ignored.
        if (!memberInfoDialog.searchText.isDisposed()) {
            if (event.keyCode == SWT.ARROW_DOWN) {
                memberInfoDialog.resultViewer.getTable().setFocus();
                if (AbstractInfoDialog.layoutFlag == 0) {
                    return;
                }
            }

            // The last argument is true only when the released key is Enter (SWT.CR).
            MemberInfoDialog.performSearch(memberInfoDialog, memberInfoDialog.searchText.getText(),
                    memberInfoDialog.selectionProvider.getSelection(), event.keyCode == SWT.CR);
        }
    }
}
