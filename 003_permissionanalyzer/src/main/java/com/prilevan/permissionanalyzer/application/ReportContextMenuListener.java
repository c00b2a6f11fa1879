/*
 * Fills a report list's context menu with actions for the first selected report. Each time the
 * menu is about to show, it reads the dialog's report viewer selection, loads that report and adds
 * actions in a fixed order, each built with this listener and the report. A kind label picked by
 * the dialog's policy mode goes into several of these actions. The dialog's selectable flag
 * decides whether a select action appears. The labels come from a static array that the two
 * helpers at the bottom build when the class is initialized.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;

class ReportContextMenuListener implements IMenuListener {

	final ReportListDialog dialog;
	
	ReportContextMenuListener(ReportListDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void menuAboutToShow(IMenuManager mgr) 
	{
		IStructuredSelection selection = (IStructuredSelection) 
												this.dialog.reportViewer.getSelection();
		// With nothing selected, this listener adds no entries to the menu.
		if (selection == null || selection.isEmpty())
			return;
		final Report selectedReport = (Report) selection.getFirstElement();
		// policyMode picks menuLabels[3] or menuLabels[15] as the kind, which is placed in the
		// text of the open, select, details, folder, refresh and delete actions and passed to the
		// export and generate actions.
		final String kind = (dialog.policyMode) ? menuLabels[3] : menuLabels[15];
		try {
			// A load failure is logged and shown in an error dialog, but the method does not
			// return, so the actions below are still added for this report.
			selectedReport.load();
		} catch(DBException e) {
			ReportListDialog.logger.error(menuLabels[12], e);
			MessageDialog.openError(null, menuLabels[11], menuLabels[5] 
															+ e.getMessage());
		}
		
		Action openReportAction = new OpenReportAction(this, selectedReport);
		openReportAction.setText(menuLabels[9] + kind + menuLabels[6]);
		openReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.EDIT_16X16));
		mgr.add(openReportAction);
		
		// The select action is offered only when the dialog is not in selectable mode.
		if (!this.dialog.selectable) {
			Action selectReportAction = new SelectReportAction(this, selectedReport);
			selectReportAction.setText(menuLabels[7] + kind + menuLabels[10]);
			selectReportAction.setImageDescriptor(ImageCache.getInstance()
											.getDescriptor(ImageKey.TREE_16X16));
			mgr.add(selectReportAction);
		}
			
		Action showDetailsAction = new ShowReportDetailsAction(this, selectedReport);
		showDetailsAction.setText(menuLabels[13] + kind + menuLabels[1]);
		showDetailsAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.SEARCH_16X16));
		mgr.add(showDetailsAction);	

		Action exportReportAction = new LaunchReportFileAction(this, selectedReport, kind);
		exportReportAction.setText(menuLabels[4]);
		// In policy mode the policy icon is set first and is replaced by the report icon when
		// compactMode is nonzero; otherwise the report icon is used directly.
		if (dialog.policyMode) {
			exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.POLICY_16X16));
			if (RuntimeFlags.compactMode != 0) {
				exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
						ImageKey.REPORT_16X16));
			}
		} else {
			exportReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
					ImageKey.REPORT_16X16));
		}
		mgr.add(exportReportAction);
		
		Action openReportFolder = new OpenReportFolderAction(this, selectedReport);
		openReportFolder.setText(menuLabels[0] + kind);
		openReportFolder.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.EXPORT_16X16));
		mgr.add(openReportFolder);		

		Action generateReportAction = new GenerateReportAction(this, selectedReport, kind);
		generateReportAction.setText(menuLabels[16]);
		generateReportAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.FOLDER_EXPLORER_16X16));
		mgr.add(generateReportAction);		

		
		Action compareAction = new ShowReportPropertiesAction(this, selectedReport);
		compareAction.setText(menuLabels[8]);
		compareAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.COMPARE_REPORT_16X16));
		mgr.add(compareAction);
		
		Action refreshDriversAction = new RefreshReportAction(this, selectedReport);
		// Upper-cases only the first character of kind, so "abc" becomes "Abc"; kind must be
		// non-empty, or substring(0, 1) throws.
		String refresh = kind.substring(0, 1).toUpperCase() + kind.substring(1);
		refreshDriversAction.setText(refresh + menuLabels[2]);
		refreshDriversAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.REPORT_HISTORY_16X16));
		mgr.add(refreshDriversAction);

		Action deleteAction = new DeleteReportAction(this, selectedReport);
		deleteAction.setText(menuLabels[14] + kind);
		deleteAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(
				ImageKey.DELETE_16X16));
		mgr.add(deleteAction);
	}	

	/**
	 * All 17 entries are read by index above, so reordering the array changes which text appears
	 * on which action.
	 */
	private static final String[] menuLabels = {
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars("")),
            decodeXorChars(toXorChars(""))
    };

    // Applies the single-character key to one-character literals before decoding.
    private static char[] toXorChars(String plain)
    {
        // A one-character literal is XORed with 'i' here and then with 'X' by decodeXorChars,
        // since both act on index 0; longer literals skip this step.
        char[] encrypted = plain.toCharArray();
        if (encrypted.length == 1)
        {
           final int fixedKey = 'i';
           encrypted[0] = (char) (encrypted[0] ^ fixedKey);
        }
        return encrypted;
    }

    // Decodes an obfuscated literal with a repeating five-character XOR key.
    private static String decodeXorChars(char[] encrypted)
    {
        // decrypted refers to the caller's array, so the array is overwritten in place; the key
        // repeats every five positions, so index 6 uses the case 1 key.
        char[] decrypted = encrypted;
        for (int i = 0, end = decrypted.length; end > i; ++i) 
        {
          int key;
          switch (i % 5) 
          {
            case 0:
              key = (int) 'X';
              break;

            case 1:
              key = (int) '\u001e';
              break;

            case 2:
              key = (int) ',';
              break;

            case 3:
              key = (int) '\u007f';
              break;

            default:
              key = (int) 'i';
          }
          decrypted[i] = (char) (decrypted[i] ^ key);
        }
        return new String(decrypted).intern();
      }    
}
