/*
 * Switches the workbench to the perspective whose id is decoded into perspectiveId at class load,
 * showing a wait cursor during the switch. The command is offered in every license edition except
 * SCAN_AGENT.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenAuditPerspectiveHandler
{

    //****************************************************************************************************************************
    // Static private attributes
    private static final String perspectiveId = decodeXor(toXorChars(""));
    
    
    //****************************************************************************************************************************
    // Overridable public methods
    @Execute
    public void switchToAuditPerspective(final MApplication application, 
            final EPartService partService,
            final EModelService modelService, 
            final MWindow mainWindow
            ) {
        ApplicationUtil.setWaitCursor();
        // The model element found for the id is cast without a check, so the id must name an
        // MPerspective in the application model.
        final MPerspective auditPerspective = (MPerspective) modelService.find(perspectiveId, application);
        partService.switchPerspective(auditPerspective);
        // Placed after the switch with no finally block, so it is reached only when find and
        // switchPerspective return normally.
        ApplicationUtil.setArrowCursor();
    }
    
    @CanExecute
    public boolean isAvailable() {
        // Only the SCAN_AGENT edition disables the command.
        return !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
    }
    
    //****************************************************************************************************************************
    // Static private methods

    private static char[] toXorChars(final String s) {
        char[] cc = s.toCharArray();
        if (cc.length == 1) {
            // A single-character string gets 0x2e here and 0x3e at index 0 below, a net XOR of
            // 0x10.
            cc[0] ^= 0x2e;
        }
        return cc;
    }
    
    private static String decodeXor(final char cc[]) {
        for (int i = 0, l = cc.length; l > i; i++) {
            // The key cycles by i % 5 as 0x3e, 0x43, 0x30, 0x41 and then 0x2e. For example, index
            // 3 takes 0x41.
            cc[i] ^= (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? 0x2e : 0x41 : 0x30 : 0x43 : 0x3e);
        }
        return new String(cc).intern();
    }

}
