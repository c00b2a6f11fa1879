/*
 * Menu handler that creates or edits the current report and then runs a follow-up command.
 * saveReport reads the selected filter sets from three filter parts and may offer a command in
 * demo mode. It then decides whether the report already held by ApplicationContext is reused, and
 * opens ReportDialog with that report and the filters. On OK, the dialog's report becomes the
 * context's report, the first column header of the FilePart's tree or table is retitled, and a
 * further command runs, with an extra parameter for policy reports. isSaveEnabled gates the
 * command on write access and edition.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.ReportDialog;
import com.prilevan.permissionanalyzer.application.UserDialogs;
import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class SaveReportHandler {

	/**
	 * Text and ids used by the handler, built once at class initialisation by passing each literal
	 * through decodeChars and then decodeString; the code below only indexes this table.
	 */
	private static final String[] encodedStrings = new String[] { 
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), 
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), };

	@Execute
	public void saveReport(Shell shell, EPartService partService, ECommandService commandService,
			EHandlerService handlerService,
			@Optional @Named("com.prilevan.permissionanalyzer.application.commands.savereport.param.ispolicy") String isPolicy) {

		int failCount = CheckForUpdatesHandler.failCount;

		FilePart listsPart = (FilePart) partService.findPart(encodedStrings[18]).getObject();

		FilterMemberPart memberSelectorPart = (FilterMemberPart) partService.findPart(encodedStrings[7]).getObject();
		FilterPermissionPart permSelectorPart = (FilterPermissionPart) partService.findPart(encodedStrings[8]).getObject();
		
		FilterFolderPart folderSelectorPart = (FilterFolderPart) partService.findPart(encodedStrings[11]).getObject();

		// A missing filter part yields a null filter set, which is passed to ReportDialog as it
		// is.
		FilterSet memberFilterSet = memberSelectorPart != null ? memberSelectorPart.getSelectedSet() : null;
		FilterSet permFilterSet = permSelectorPart != null ? permSelectorPart.getSelectedFilterSet() : null;
		FilterSet folderFilterSet = folderSelectorPart != null ? folderSelectorPart.getSelectedFilterSet() : null;
		
		// in demo mode, ask whether to run the command first
		if (ApplicationContext.getInstance().isDemoMode()) {
			String message = encodedStrings[1];
			// The demo prompt does not stop the save: whether or not the user confirms, the method
			// goes on to the report dialog afterwards.
			boolean executeDownload = MessageDialog.openConfirm(shell, encodedStrings[6], message);
			if (executeDownload) {
				ParameterizedCommand downloadLicenseCommand = commandService
						.createCommand(encodedStrings[4], null);
				handlerService.executeHandler(downloadLicenseCommand);
			}
		}
		
		Report existingReport = ApplicationContext.getInstance().getReport();
		boolean isExistingReportPolicy = false;

		if (existingReport != null && existingReport.isPolicy()) {
			isExistingReportPolicy = true;
		}

		// Only the presence of the parameter matters; any value, even an empty one, requests a
		// policy report.
		boolean isRequestedReportPolicy = isPolicy != null;

		String requestedRepType =  isRequestedReportPolicy ? encodedStrings[14] : encodedStrings[21];
		String requestedRepMode =  isRequestedReportPolicy ? encodedStrings[22] : encodedStrings[15];

		// if it is different
		if (existingReport == null || isExistingReportPolicy != isRequestedReportPolicy) {
			// A report of the other kind, or no report, is never offered for reuse, so the dialog
			// starts a new one.
			existingReport = null;
		} else {

			// ask user
			String existingOrNew = encodedStrings[3] + requestedRepType + "";
			String message = encodedStrings[12] + requestedRepType + encodedStrings[9] + existingReport.getName() + encodedStrings[10];

			int answer = UserDialogs.askYesNo(existingOrNew, message);

			// The answer code picks the outcome: 3 drops the existing report so a new one is
			// created, 1 cancels the whole save, and any other value keeps existingReport so the
			// dialog edits it.
			if (answer == 3) {
				existingReport = null;
			} else if (answer == 1) {
				return;
			}
		}

		// The test isPolicy != null is the same as isRequestedReportPolicy; existingReport is null
		// here unless the user chose to keep it.
		ReportDialog dialog = new ReportDialog(shell, isPolicy != null, existingReport, memberFilterSet, permFilterSet,
				folderFilterSet);
		if (dialog.open() == org.eclipse.jface.window.Window.OK) {

			String repText = encodedStrings[16] + requestedRepMode + encodedStrings[5]
					+ dialog.getReport().getName() + "";

			// The report is stored before the follow-up command at the end runs, so the context
			// already holds the dialog's report when that command executes.
			ApplicationContext.getInstance().setReport(dialog.getReport());
			
			// update the column title
			if (listsPart.getTreeViewer().getTree().isVisible()) {

				listsPart.getTreeViewer().getTree().getColumn(0)
						.setText(encodedStrings[20] + ApplicationContext.getInstance().getDisplayName() + encodedStrings[13] + repText);

				if (failCount != 0) {
					DBObject.stateFlag = !DBObject.stateFlag;
					listsPart.getTableViewer().getTable().getColumn(0)
							.setText(encodedStrings[17] + ApplicationContext.getInstance().getDisplayName() + encodedStrings[0] + repText);
				}
			} else {
				// When the tree is hidden, only the table header is retitled; column 0 is the one
				// that carries the report label.
				listsPart.getTableViewer().getTable().getColumn(0)
						.setText(encodedStrings[17] + ApplicationContext.getInstance().getDisplayName() + encodedStrings[0] + repText);
			}
			// Non-policy reports run the command with an empty map; policy reports add a single
			// parameter.
			Map<String, String> params = new HashMap<>();
			if (isRequestedReportPolicy) {
				params.put(encodedStrings[19], encodedStrings[23]);
			}

			ParameterizedCommand pCommand = commandService.createCommand(encodedStrings[2], params);
			handlerService.executeHandler(pCommand);
		}
	}
	
	/**
	 * Enabled only when the current member has write access and the licensed edition is anything
	 * other than SCAN_AGENT.
	 */
	@CanExecute
	public boolean isSaveEnabled() {
		return Member.hasWriteAccess() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
	}

	
	/**
	 * Applies an extra XOR with 0x50 to the first character only when the input is exactly one
	 * character long; longer inputs pass through unchanged, and the array is modified in place and
	 * returned.
	 */
	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		char c0 = chars[0];
		if (chars.length == 1) {
			c0 ^= 0x50;
		}
		chars[0] = c0;
		return chars;
	}
	
	/**
	 * XORs each character with a key chosen by its index modulo 5 (35, 40, 93, 103, 80); for
	 * example, index 7 gives 7 % 5 = 2 and key 93, and index 5 wraps back to 35. The result is
	 * interned, so equal strings share one instance.
	 */
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i=0;i<len;++i) {
	       char c = chars[i];
	       char k0 = (char) (i%5);
	       c = (char) (c ^ (k0 == 0 ? 35 : k0 == 1 ? 40 : k0 == 2 ? 93 : k0 == 3 ? 103 : 80));
	       chars[i] = c;
	    }
	    return new String(chars).intern();
	}
}
