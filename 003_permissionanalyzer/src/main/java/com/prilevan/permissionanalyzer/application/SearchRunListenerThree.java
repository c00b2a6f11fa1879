package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * {@link org.eclipse.swt.events.SelectionEvent} listener that calls
 * {@link MemberInfoDialog#runSearch(String, boolean, boolean, boolean, boolean)}
 * with the current search text and options.
 */
@SuppressWarnings("unused")
class SearchRunListenerThree extends SelectionAdapter {

    final MemberInfoDialog memberDialog;

    SearchRunListenerThree(MemberInfoDialog memberDialog) {
        this.memberDialog = memberDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        memberDialog.applyFilter(memberDialog.filterText.getText(),
                memberDialog.excludeCheck.getSelection(),
                memberDialog.strictCheck.getSelection(),
                memberDialog.exactCheck.getSelection(), true);
    }

}
