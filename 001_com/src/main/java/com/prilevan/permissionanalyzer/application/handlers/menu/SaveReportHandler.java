/*
 * Saves the current filter selection as a report or policy through ReportDialog. It reads the
 * selected filter sets from three filter parts and offers to run a pending-filter command first.
 * It then asks whether to keep the report already held in FilterStore. On OK it stores the
 * dialog's report in FilterStore and writes a title into the first column header of the file
 * part's tree and table. The command is enabled only when members are loaded and the edition is
 * not SCAN_AGENT, and every label comes from the labels table, built once at class load.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;

import javax.inject.Named;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;

public class SaveReportHandler
{
	private static final String[] labels = new String[] {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars(""))
	};
	/**
	 * Any non-null isPolicy value marks a policy save, whatever its content; the injector passes
	 * null when the command carries no such parameter.
	 */
	@Execute
	public void saveReport(final Shell shell, final EPartService partService, final ECommandService commandService, final EHandlerService handlerService, @Optional @Named("com.prilevan.permissionanalyzer.application.commands.savereport.param.ispolicy") String isPolicy)
	{
		// The shared flag is read once here and later decides whether the table header is updated
		// and whether DBObject.counter grows.
		boolean b = CheckForUpdatesHandler.state;
		// Part ids come from the labels table; each filter part's result is null-checked below
		// before use, while filePart is used later without a check.
		FilePart filePart = (FilePart) partService.findPart(SaveReportHandler.labels[1]).getObject();
		FilterMemberPart filterMemberPart = (FilterMemberPart) partService.findPart(SaveReportHandler.labels[11]).getObject();
		FilterPermissionPart filterPermissionPart = (FilterPermissionPart) partService.findPart(SaveReportHandler.labels[13]).getObject();
		FilterFolderPart filterFolderPart = (FilterFolderPart) partService.findPart(SaveReportHandler.labels[2]).getObject();
		// A missing filter part yields a null filter set, which is passed to ReportDialog
		// unchanged.
		FilterSet memberSet = (filterMemberPart != null) ? filterMemberPart.getSelectedFilterSet() : null;
		FilterSet permissionSet = (filterPermissionPart != null) ? filterPermissionPart.getSelectedFilterSet() : null;
		FilterSet folderSet = (filterFolderPart != null) ? filterFolderPart.getSelectedFilterSet() : null;
		// With pending filter changes, a confirmed dialog first runs the command at labels[10]
		// with no parameters; declining skips that command, but the save still continues.
		if (FilterStore.getInstance().isPending())
		{
			if (MessageDialog.openConfirm(shell, SaveReportHandler.labels[14], SaveReportHandler.labels[8]))
			{
				handlerService.executeHandler(commandService.createCommand(SaveReportHandler.labels[10], null));
			}
		}
		//check for policy
		Report report = FilterStore.getInstance().getReport();
		// && binds tighter than ||, so a policy save results from an explicit parameter, or from a
		// held report whose isPolicy is true; for example, with isPolicy null and a policy report
		// the value is true.
		boolean isReportPolicy = isPolicy != null || report != null && report.isPolicy();
		// The policy word is fixed here and keeps its value even when a No answer below changes
		// isReportPolicy.
		final String policy = isReportPolicy ? SaveReportHandler.labels[7] : SaveReportHandler.labels[5];
		if (report != null)
		{
			int result = MessageDialogs.askYesNo(SaveReportHandler.labels[15] + policy + "", SaveReportHandler.labels[6] + policy + "" + report.getName() + SaveReportHandler.labels[9]);
			// Cancel aborts the save; No drops the held report so the dialog starts a new one; Yes
			// and any other result keep the report so it can be updated.
			switch (result)
			{
				case IDialogConstants.CANCEL_ID:
				{
					return;
				}
				case IDialogConstants.NO_ID:
				{
					report = null;
					isReportPolicy = (isPolicy != null);
					break;
				}
				default:
				{
					//ok
				}
			}
		}
		ReportDialog reportDialog = new ReportDialog(shell, isReportPolicy, report, memberSet, permissionSet, folderSet);
		int result = reportDialog.open();
		// FilterStore and the column headers change only when the dialog closes with OK.
		if (result == Window.OK)
		{
			final String title = SaveReportHandler.labels[16] + policy + SaveReportHandler.labels[12] + reportDialog.getReport().getName() + "";
			FilterStore.getInstance().setReport(reportDialog.getReport());
			// When the tree is visible its header is updated first; then, with the flag false, the
			// method returns before the table header is set, and with the flag true
			// DBObject.counter is incremented. When the tree is hidden, only the table header is
			// set.
			if (filePart.getTree().getTree().isVisible())
			{
				filePart.getTree().getTree().getColumn(0).setText(SaveReportHandler.labels[0] + FilterStore.getInstance().getLabel() + SaveReportHandler.labels[17] + title);
				if (!b)
				{
					return;
				}
				DBObject.counter++;
			}
			filePart.getTable().getTable().getColumn(0).setText(SaveReportHandler.labels[3] + FilterStore.getInstance().getLabel() + SaveReportHandler.labels[4] + title);
		}
		
	}
	
	@CanExecute
	public boolean canSave()
	{
		// Both conditions must hold: members have been loaded and the edition is not SCAN_AGENT.
		boolean b = Member.isLoaded() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
		return b;
	}
	/**
	 * Only a one-character string changes, by XOR with 59.
	 */
	private static char[] toXorChars(final String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 59);
        }
        return chars;
    }

    /**
     * Keys by position modulo 5 are 125, 46, 1, 118 and 59; for example position 6 gives 6 % 5 = 1
     * and key 46. The array is rewritten in place and the result interned.
     */
    private static String decodeString(final char[] chars) {
        final int keyLength = 5;
        int keyIndex;
        for (int pos = 0, len = chars.length; pos < len; pos++) {
            keyIndex = pos % keyLength;
            switch (keyIndex) {
            case 0:
                chars[pos] = (char) (chars[pos] ^ 125);
                break;
            case 1:
                chars[pos] = (char) (chars[pos] ^ 46);
                break;
            case 2:
                chars[pos] = (char) (chars[pos] ^ 1);
                break;
            case 3:
                chars[pos] = (char) (chars[pos] ^ 118);
                break;
            default:
                chars[pos] = (char) (chars[pos] ^ 59);
                break;
            }
        }
        return new String(chars).intern();
    }
}
