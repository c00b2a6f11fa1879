/*
 * Shows the report list dialog and, only when it closes with return code 3, loads the chosen
 * report's stored filters into the member, permission and folder filter parts. For each part it
 * uses the current filter field and falls back to the legacy field when that one is null. It then
 * focuses another part, records the report as active in the shared FilterStore singleton and runs
 * a command through the handler service. The menu entry is enabled only while the member feature
 * is on and the license edition is not SCAN_AGENT.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.ReportListDialog;
import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;

import javax.inject.Named;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ManageReportsHandler {
	
	private static Logger logger = LoggerFactory.getLogger(ManageReportsHandler.class.getName());

	/**
	 * Filled once at class load. By use, indices 0, 1, 3 and 5 are part IDs for findPart, 6 is a
	 * command ID, and 2, 4 and 7 are error texts.
	 */
	private static final String[] labels;
	static {
		labels = new String[8];
		labels[0] = xorDecode(toCharBuffer(""));
		labels[1] = xorDecode(toCharBuffer(""));
		labels[2] = xorDecode(toCharBuffer(""));
		labels[3] = xorDecode(toCharBuffer(""));
		labels[4] = xorDecode(toCharBuffer(""));
		labels[5] = xorDecode(toCharBuffer(""));
		labels[6] = xorDecode(toCharBuffer(""));
		labels[7] = xorDecode(toCharBuffer(""));
	}

	@Execute
	public void manageReports(Shell parentShell, MApplication application, EPartService partService, ECommandService commandService, EHandlerService handlerService, @Optional @Named("com.prilevan.permissionanalyzer.application.commands.managereports.param.ispolicy") String isPolicyParam) {
		
		// Any value passed for the parameter, even an empty one, selects policy mode; only an
		// absent parameter means ordinary reports.
		boolean isPolicy = isPolicyParam != null;
		
		ReportListDialog reportListDialog = new ReportListDialog(parentShell, isPolicy, false);
		int retCode = reportListDialog.open();
		
		Report report = reportListDialog.getSelectedReport();
		
		// Any other return code, such as a cancelled dialog, leaves the filter parts and
		// FilterStore unchanged.
		if (retCode == 3) {
					
			// Activating with false does not move focus. Activation also makes the part render, so
			// getObject returns its contribution object rather than null for a part not yet shown.
			MPart memberPart = partService.findPart(labels[3]);
			partService.activate(memberPart, false);
			FilterMemberPart memberPartObject = (FilterMemberPart)memberPart.getObject();
					
			// A DBException in any step skips the remaining parts, which keep their old filters.
			// Execution still goes on to set the active report and run the command below.
			try {
				if (report.getMemberFilters() != null) {
					memberPartObject.applyFilters(report.getMemberFilters());
				} else {
					memberPartObject.applyFilters(report.getLegacyMemberFilters());
				}
					
				MPart permissionPart = partService.findPart(labels[5]);
				partService.activate(permissionPart, false);
				FilterPermissionPart permissionPartObject = (FilterPermissionPart)permissionPart.getObject();
				if (report.getPermissionFilters() != null) {
					permissionPartObject.replaceFilters(report.getPermissionFilters());
				}  else {
					permissionPartObject.replaceFilters(report.getLegacyPermissionFilters());
				}
	
				MPart folderPart = partService.findPart(labels[0]);
				partService.activate(folderPart, false);
				FilterFolderPart folderPartObject = (FilterFolderPart)folderPart.getObject();
				// Folder filters are restored differently: a stored filter set is selected as a
				// whole, while the legacy form replaces the filter list.
				if (report.getFolderFilterSet() != null) {
					folderPartObject.selectFilterSet(report.getFolderFilterSet());
				} else {
					folderPartObject.replaceFilters(report.getLegacyFolderFilters());
				}
						
			} catch (DBException e) {
				logger.error(labels[7], e);
				MessageDialog.openError(null, labels[4], labels[2] + e.getMessage());
			}
					
			// This single-argument activate also gives the part focus, unlike the three
			// activations above.
			partService.activate(partService.findPart(labels[1]));
					
			FilterStore filterStore = FilterStore.getInstance();
			// This is the same report object that was applied to the parts above.
			filterStore.setActiveReport(reportListDialog.getSelectedReport());
			
			// The command is created with no parameter map and executed directly through the
			// handler service.
			ParameterizedCommand pCmd = commandService.createCommand(labels[6], null);
			handlerService.executeHandler(pCmd);
		}
	}

    @CanExecute
    public boolean canManageReports() {
        if (Member.isFeatureEnabled() && !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT)) {
            return true;
        }

        return false;
    }
	// XOR string decoding helpers
	private static char[] toCharBuffer(final String value) { final char[] chars = value.toCharArray(); if (chars.length == 1) { chars[0] ^= '1'; } return chars; }
	/**
	 * Each character is XORed in place with one of five keys, chosen by its index modulo 5, so the
	 * keys repeat every five characters. The result is interned, so equal labels share one
	 * instance.
	 */
	private static String xorDecode(final char[] chars) { final int length = chars.length; for (int i = 0; i < length; i++) { final char c = chars[i]; int key; switch (i % 5) { case 1: key = 62; break; case 4: key = 49; break; case 2: key = 112; break; case 3: key = 82; break; default: key = 122; } chars[i] = (char)(c ^ key); } return new String(chars).intern(); }

}
