/*
 * Opens the report dialog and, only when it returns code 3, loads the chosen report's member,
 * permission and folder filters into three workbench parts, stores the report, then activates a
 * further part and runs a command. Each filter part is looked up by an id from the texts table,
 * activated without asking for focus, and its object is cast to the matching part class. A
 * report's own filter is used when it is non-null, and its default filter otherwise. A DBException
 * in that sequence is logged and shown to the user, but the closing part activation and command
 * still run.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.ReportDialog2;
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

    
    //****************************************************************************************************************************
    // Static private (class and instance) attributes
    private static Logger log = LoggerFactory.getLogger(ManageReportsHandler.class.getName());
    /**
     * Built once at class load through decodeXor. Code reads entries by position: 0, 1, 2 and 7
     * are passed as part ids, 6 as a command id, and 3 to 5 as dialog and log texts, so reordering
     * entries changes which part or command is used.
     */
    private static final String[] texts = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    //****************************************************************************************************************************
    // Overridable public methods
    @Execute
    public void onManageReports(final Shell shell,
            final MApplication app,
            final EPartService partService,
            final ECommandService cmdService,
            final EHandlerService handlerService,
            @Optional
            @Named("com.prilevan.permissionanalyzer.application.commands.managereports.param.ispolicy")
            final String policyParam) {
        
        // The flag is true whenever the optional parameter was injected at all, whatever its
        // value.
        final ReportDialog2 dlg = new ReportDialog2(shell, policyParam != null);
        int rc = dlg.open();
        Report report = dlg.getReport();
        // Every other return code leaves the filter parts and the store untouched. The report is
        // read before this check but is used only inside it.
        if (rc == 3) {
            MPart mpart;
            FilterMemberPart memberPart;


            
            try {
                mpart = partService.findPart(texts[2]);
                // The part is activated before getObject is read, so its object is in place for
                // the cast below.
                partService.activate(mpart, false);
                memberPart = (FilterMemberPart) mpart.getObject();
                // The report's own member filter takes precedence, and the default filter is used
                // only when it is null.
                if (report.getMemberFilter() != null) {
                    memberPart.applyFilters(report.getMemberFilter());
                } else {
                    memberPart.applyFilters(report.getDefaultMemberFilter());
                }
                
                mpart = partService.findPart(texts[0]);
                partService.activate(mpart, false);
                FilterPermissionPart permPart = (FilterPermissionPart) mpart.getObject();
                if (report.getPermissionFilter() != null) {
                    // The permission part takes replaceFilters, while the member and folder parts
                    // take applyFilters.
                    permPart.replaceFilters(report.getPermissionFilter());
                } else {
                    permPart.replaceFilters(report.getDefaultPermissionFilter());
                }
                
                mpart = partService.findPart(texts[1]);
                partService.activate(mpart, false);
                FilterFolderPart folderPart = (FilterFolderPart) mpart.getObject();
                if (report.getFolderFilter() != null) {
                    folderPart.applyFilters(report.getFolderFilter());
                } else {
                    folderPart.applyFilters(report.getDefaultFolderFilter());
                }
                // Runs only after all three parts have taken their filters, so a DBException
                // thrown earlier skips storing the report.
                FilterStore.getInstance().storeReport(dlg.getReport());

            } catch (DBException e) {
                // The exception message is appended to texts[5] for the dialog, which has no
                // parent shell, and control then continues with the part activation below.
                log.error(texts[4], e);
                MessageDialog.openError(null,
                        texts[3],
                        texts[5] + e.getMessage());
            }
            
            // Runs whether or not loading the filters failed.
            MPart part = partService.findPart(texts[7]);
            partService.activate(part);
            
            // The command is created with no parameters and executed through whatever handler is
            // active for it.
            final ParameterizedCommand command = cmdService.createCommand(texts[6], null);
            handlerService.executeHandler(command);
        }
    
    }


    @CanExecute
    public boolean canManageReports()
    {
        // Short-circuit order means the edition is read only when Member.isSupported() is true,
        // and the command is enabled only if the edition is also not SCAN_AGENT.
        if (Member.isSupported() && !(LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT))){
            return true;
        }
        return false;
    }
    
    //****************************************************************************************************************************
    // Static private methods

    private static char[] toXorChars(final String s) {
        char[] cc = s.toCharArray();
        // A one-character string is XORed here with 0x36 and then again with 0x10 at index 0 in
        // decodeXor, a net XOR of 0x26.
        if (cc.length == 1) {
            cc[0] ^= 0x36;
        }
        return cc;
    }
    
    private static String decodeXor(final char cc[]) {
        // Each char is XORed in place with a key chosen by i % 5: 0 gives 0x10, 1 gives 0x01, 2
        // gives 0x0c, 3 gives 0x40 and 4 gives 0x36. For example, index 7 gives 7 % 5 = 2 and so
        // the key 0x0c.
        for (int i = 0, l = cc.length; l > i; i++) {
            cc[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x36 : 0x40 : 0x0c : 0x01 : 0x10);
        }
        // Interning returns the canonical instance, so equal decoded strings share one object.
        return new String(cc).intern();
    }


}
