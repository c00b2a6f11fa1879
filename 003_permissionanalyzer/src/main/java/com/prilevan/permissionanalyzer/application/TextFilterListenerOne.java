package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Calls the {@link MemberInfoDialog#textFilter(String, boolean, boolean)}
 * method used for the search filter in the {@link MemberInfoDialog}.
 * @noinspection unused
 */
@SuppressWarnings("unused")
class TextFilterListenerOne extends SelectionAdapter {

    final MemberInfoDialog memberDialog;

    TextFilterListenerOne(MemberInfoDialog memberDialog) {
        this.memberDialog = memberDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        memberDialog.textFilter(memberDialog.filterText.getText(),
                	memberDialog.filterButton.getSelection(), true);
    }

}
