package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * {@link SelectionEvent} handler for {@link MemberInfoDialog}; calls
 * {@link MemberInfoDialog#textFilter(String, boolean, boolean)} with the current filter text.
 */
@SuppressWarnings("unused")
class TextFilterListenerTwo extends SelectionAdapter {

    final MemberInfoDialog memberDialog;

    TextFilterListenerTwo(MemberInfoDialog memberDialog) {
        this.memberDialog = memberDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        memberDialog.textFilter(memberDialog.filterText.getText(),
                memberDialog.filterButton.getSelection(), true);
    }

}
