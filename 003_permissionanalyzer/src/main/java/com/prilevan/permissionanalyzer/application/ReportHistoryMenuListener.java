/*
 * Fills the context menu of the application log's history viewer with four actions for the
 * selected report history entry: open its link, open its folder, compare and delete. The selection
 * is read from the owning AppLog each time the menu is about to show. Each action receives this
 * listener, and the first two also receive the selected entry. Texts come from the labels array
 * and icons from the shared ImageCache.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportHistoryMenuListener implements IMenuListener {
    /**
     * Owning log view, whose historyViewer supplies the selection.
     */
    final AppLog this$0;
    private static final String[] labels = {decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")),
            decode(prepare(""))};

    ReportHistoryMenuListener(AppLog appLog) {
        this.this$0 = appLog;
    }

    @Override // org.eclipse.jface.action.IMenuListener
    public void menuAboutToShow(IMenuManager iMenuManager) {
        // This runs every time the menu is about to show. With a null or empty selection it adds
        // no actions.
        IStructuredSelection iStructuredSelection = (IStructuredSelection) this.this$0.historyViewer.getSelection();
        if (iStructuredSelection == null || iStructuredSelection.isEmpty()) {
            return;
        }
        // Only the first selected element is used, and it must be a ReportHistory or the cast
        // fails.
        ReportHistory reportHistory = (ReportHistory) iStructuredSelection.getFirstElement();
        OpenHistoryLinkAction openHistoryLinkAction = new OpenHistoryLinkAction(this, reportHistory);
        openHistoryLinkAction.setText(labels[1]);
        // An entry with pages gets the policy icon outside compact mode and the report icon in
        // compact mode. An entry without pages always gets the report icon.
        if (reportHistory.hasPages()) {
            openHistoryLinkAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.POLICY_16X16));
            if (BaseInfoDialog.compactMode) {
                openHistoryLinkAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.REPORT_16X16));
            }
        } else {
            openHistoryLinkAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.REPORT_16X16));
        }
        // Actions are added in menu order: open link, open folder, compare, delete.
        iMenuManager.add(openHistoryLinkAction);
        OpenHistoryFolderAction openHistoryFolderAction = new OpenHistoryFolderAction(this, reportHistory);
        openHistoryFolderAction.setText(labels[3]);
        openHistoryFolderAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
        iMenuManager.add(openHistoryFolderAction);
        // The compare and delete actions get only this listener, not the selected entry.
        CompareHistoryAction compareHistoryAction = new CompareHistoryAction(this);
        compareHistoryAction.setText(labels[0]);
        compareHistoryAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.COMPARE_REPORT_16X16));
        iMenuManager.add(compareHistoryAction);
        DeleteHistoryAction deleteHistoryAction = new DeleteHistoryAction(this);
        deleteHistoryAction.setText(labels[2]);
        deleteHistoryAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
        iMenuManager.add(deleteHistoryAction);
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * first.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 78;
        }
        return charArray;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(char[] cArr) {
        int length = cArr.length;
        char[] cArr2 = cArr;
        // XORs each character in place with a key that repeats every five positions, then returns
        // the interned String.
        for (int i2 = 0; i2 < length; i2++) {
            char[] cArr3 = cArr2;
            int i3 = i2;
            char c = cArr3[i3];
            int i;
            switch (i2 % 5) {
                case 0:
                    i = 20;
                    break;
                case 1:
                    i = 6;
                    break;
                case 2:
                    i = 119;
                    break;
                case 3:
                    i = 101;
                    break;
                default:
                    i = 78;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
