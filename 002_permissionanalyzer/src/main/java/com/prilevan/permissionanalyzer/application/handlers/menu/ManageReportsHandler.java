/*
 * Loads a saved report picked in ReportTableDialog into the member, permission and folder filter
 * parts, then runs a follow-up command. Each part is found by id, activated and given the report's
 * filters. A DBException is logged and shown but does not stop the handler. The handler then
 * activates another part and stores the report in ApplicationContext before the command runs.
 * isAvailable enables the item only for authorized members outside the SCAN_AGENT edition.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.ReportTableDialog;
import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.Report;

import javax.inject.Named;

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

@SuppressWarnings("restriction")
public class ManageReportsHandler {
	private static Logger logger = LoggerFactory.getLogger(ManageReportsHandler.class.getName());
    /**
     * Built once at class load by decode; indices 0, 2, 3 and 5 serve as part ids, 6 as a command
     * id, 7 as a log message, 4 as a dialog title and 1 as an error prefix.
     */
    private static final String[] labels = { decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer("")),
	    											decode(toCharBuffer(""))};
	    
    /**
     * Manage Reports dialog handler method.
     * 
     * @param parentShell
     * The parent shell.
     */
    @Execute
    public void manageReports(Shell parentShell, MApplication mApplication, EPartService partService, 
    		ECommandService commandService, EHandlerService handlerService,
    		@Optional @Named(value = "com.prilevan.permissionanalyzer.application.commands.managereports.param.ispolicy")String isPolicy) {
	// load report
	ReportTableDialog reportTableDialog = new ReportTableDialog(parentShell, isPolicy != null, false);
	boolean returnCode = reportTableDialog.open() == 3; // only return code 3 loads the selected report
	Report report = reportTableDialog.getSelectedReport();
	if (!returnCode) return;
	// member filters
	MPart memberPart = partService.findPart(labels[2]);
	// The part is activated without requesting focus before its object is read and cast; the same
	// find, activate and cast steps repeat for the permission and folder parts.
	partService.activate(memberPart, false);
		
	FilterMemberPart members = (FilterMemberPart)(memberPart).getObject();
	try {
	    // Custom filters take precedence: the report's default member filters are used only when
	    // getCustomMemberFilters returns null, and the permission and folder calls below choose
	    // the same way.
	    members.applyFilters(report.getCustomMemberFilters() != null? report.getCustomMemberFilters() : report.getMemberFilters());
	    		
	    // permission filters
	    MPart permissionPart = partService.findPart(labels[5]);
	    partService.activate(permissionPart, false);
		
	    FilterPermissionPart permission = (FilterPermissionPart)(permissionPart).getObject();
	    permission.loadFilters(report.getCustomPermissionFilters() != null? report.getCustomPermissionFilters() : report.getPermissionFilters());
	    	
	    // folder filters
	    MPart folderPart = partService.findPart(labels[0]);
	    partService.activate(folderPart, false);
		
	    FilterFolderPart folders = (FilterFolderPart)(folderPart).getObject();
	    folders.setFilters(report.getCustomFolderFilters() != null? report.getCustomFolderFilters() : report.getFolderFilters());
	}
	catch (DBException e) {
	    // If any filter step throws, the later filter steps are skipped, but control still falls
	    // through to the activation, context update and command below.
	    logger.error(labels[7], e);
	    MessageDialog.openError(null, labels[4], labels[1] + e.getMessage());
	}
		
	partService.activate(partService.findPart(labels[3]));
	ApplicationContext.getInstance().setSelectedReport(reportTableDialog.getSelectedReport());
	
	// run the follow-up command for the selected report
	handlerService.executeHandler(commandService.createCommand(labels[6], null));
    }

    /**
     * Method that determines whether this handler should be enabled.
     * 
     * @return true, if access should be allowed, false otherwise.
     */
    @CanExecute
    public boolean isAvailable() {
    	// Disabled when the member is not authorized or the edition is SCAN_AGENT; the ||
    	// short-circuits, so the edition is only read for authorized members.
    	if ((!Member.isAuthorized() || LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))) return false;
    	return true;
    }
    
    /**
     * XORs each char in place with a key picked by its index modulo 5, so index 7 (7 % 5 = 2) uses
     * 123; a second pass with the same keys restores the input.
     */
    private static String decode(char[] value) {
		for (int i = 0, len = value.length; i < len; i++) {
			int key;
			switch (i % 5) {
				case 0: key = 5; break;
				case 1: key = 121; break;
				case 2: key = 123; break;
				case 3: key = 28; break;
				default: key = 16; break;
			}
			value[i] = (char)(value[i] ^ key);
		}
		return new String(value).intern();
	}
	
	private static char[] toCharBuffer(String str) {
		char[] cArray = str.toCharArray();
		if (cArray.length == 1) cArray[0] ^= 0x10;
		return cArray;
	}
}
