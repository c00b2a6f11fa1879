/*
 * Fills the context menu of the policy report dialog's list with actions for the first selected
 * report. Before building the menu it loads the report; a load failure is logged and shown, and
 * the menu is still built. A noun chosen by policyMode is worked into most item texts. The tree
 * item is left out in selection mode, and the link icon depends on policyMode and compactMode.
 * Each action receives this listener and the report, and the link and folder actions also receive
 * the noun.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportMenuListener implements IMenuListener {
    /**
     * Owning dialog, whose listViewer, policyMode and selectionMode steer what the menu shows.
     */
    final PolicyReportDialog this$0;
    /**
     * Seventeen texts referenced by index below; several item texts are assembled as a prefix, the
     * noun str and a suffix.
     */
    private static final String[] labels = {decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare("")),
            decode(prepare("")), decode(prepare("")), decode(prepare("")),
            decode(prepare("")),
            decode(prepare("")), decode(prepare(""))};

    ReportMenuListener(PolicyReportDialog policyReportDialog) {
        this.this$0 = policyReportDialog;
    }

    @Override // org.eclipse.jface.action.IMenuListener
    public void menuAboutToShow(IMenuManager iMenuManager) {
        IStructuredSelection iStructuredSelection = (IStructuredSelection) this.this$0.listViewer.getSelection();
        if (iStructuredSelection == null || iStructuredSelection.isEmpty()) {
            return;
        }
        Report report = (Report) iStructuredSelection.getFirstElement();
        // str is the noun put into item texts and handed to the link and folder actions;
        // policyMode picks which of two labels it is.
        String str = this.this$0.policyMode ? labels[3] : labels[5];
        try {
            // A load failure is reported but does not stop the menu: the items below are still
            // built around the same report object.
            report.load();
        } catch (DBException e) {
            PolicyReportDialog.logger.error(labels[8], e);
            MessageDialog.openError(null, labels[4], String.valueOf(labels[14]) + e.getMessage());
        }
        EditReportAction editReportAction = new EditReportAction(this, report);
        // The edit text is labels[15], then str, then labels[1]; the show-tree and details items
        // follow the same prefix, noun, suffix pattern.
        editReportAction.setText(new StringBuilder(labels[15]).append(str).append(labels[1]).toString());
        editReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EDIT_16X16));
        iMenuManager.add(editReportAction);
        // The tree view is offered only when the dialog is not in selection mode; every other item
        // appears in both modes.
        if (!this.this$0.selectionMode) {
            ShowTreeAction showTreeAction = new ShowTreeAction(this, report);
            showTreeAction.setText(new StringBuilder(labels[16]).append(str).append(labels[0]).toString());
            showTreeAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TREE_16X16));
            iMenuManager.add(showTreeAction);
        }
        ReportDetailsAction reportDetailsAction = new ReportDetailsAction(this, report);
        reportDetailsAction.setText(new StringBuilder(labels[10]).append(str).append(labels[12]).toString());
        reportDetailsAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.SEARCH_16X16));
        iMenuManager.add(reportDetailsAction);
        // The link and folder actions also receive str, unlike the other actions.
        OpenReportLinkAction openReportLinkAction = new OpenReportLinkAction(this, report, str);
        openReportLinkAction.setText(labels[2]);
        if (this.this$0.policyMode) {
            openReportLinkAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.POLICY_16X16));
        }
        // The policy icon is kept only in policy mode outside compact mode
        if (!this.this$0.policyMode || BaseInfoDialog.compactMode) {
            openReportLinkAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.REPORT_16X16));
        }
        iMenuManager.add(openReportLinkAction);
        ExportReportAction exportReportAction = new ExportReportAction(this, report);
        // The export and delete texts are a label followed directly by str, with no suffix.
        exportReportAction.setText(String.valueOf(labels[6]) + str);
        exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXPORT_16X16));
        iMenuManager.add(exportReportAction);
        OpenReportFolderAction openReportFolderAction = new OpenReportFolderAction(this, report, str);
        openReportFolderAction.setText(labels[11]);
        openReportFolderAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.FOLDER_EXPLORER_16X16));
        iMenuManager.add(openReportFolderAction);
        CompareReportAction compareReportAction = new CompareReportAction(this, report);
        compareReportAction.setText(labels[9]);
        compareReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.COMPARE_REPORT_16X16));
        iMenuManager.add(compareReportAction);
        ReportHistoryAction reportHistoryAction = new ReportHistoryAction(this, report);
        // Only the first character of str is upper-cased and the rest is kept, so a noun "abc"
        // yields "Abc" followed by labels[13].
        reportHistoryAction.setText(new StringBuilder(String.valueOf(str.substring(0, 1).toUpperCase())).append(str.substring(1)).append(labels[13]).toString());
        reportHistoryAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.REPORT_HISTORY_16X16));
        iMenuManager.add(reportHistoryAction);
        // Delete is added last, giving the order edit, show tree when allowed, details, open link,
        // export, open folder, compare, history, delete.
        DeleteReportAction deleteReportAction = new DeleteReportAction(this, report);
        deleteReportAction.setText(String.valueOf(labels[7]) + str);
        deleteReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.DELETE_16X16));
        iMenuManager.add(deleteReportAction);
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * first.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= 6;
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
                    i = 55;
                    break;
                case 1:
                    i = 90;
                    break;
                case 2:
                    i = 57;
                    break;
                case 3:
                    i = 19;
                    break;
                default:
                    i = 6;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
