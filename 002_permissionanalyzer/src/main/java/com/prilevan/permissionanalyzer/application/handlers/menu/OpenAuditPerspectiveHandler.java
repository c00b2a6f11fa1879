package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;
import com.prilevan.permissionanalyzer.application.util.LicenseType;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

/**
 * Open Audit Perspective handler.
 */
public class OpenAuditPerspectiveHandler {
	private static final String perspectiveId = decode(toCharBuffer(""));
	
    /**
     * Open Audit perspective.
     * @param application the E4 application.
     * @param eModelService E4 model service.
     * @param partService E4 part service.
     */
    @Execute
    public void openAuditPerspective(
	    final MApplication application
	    , final EPartService partService
	    , final EModelService eModelService
	    , final MWindow window
    ) {
		ApplicationUtil.setWaitCursor();
    	// Open the audit perspective.
		partService.switchPerspective(
				(MPerspective)eModelService.find(perspectiveId, application));
		ApplicationUtil.setArrowCursor();
    }

    /**
     * Handler is available unless the license type is the scan agent.
     * @return True if the Open Audit Perspective is available, False otherwise.
     */
    @CanExecute
    public boolean isAvailable() {
		return !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
    }

    private static String decode(char[] value) {
       for (int i = 0, len = value.length; i < len; i++) {
           int key;
           switch (i % 5) {
               case 0: key = 61; break;
               case 1: key = 43; break;
               case 2: key = 101; break;
               case 3: key = 88; break;
               default: key = 21; break;
           }
           value[i] = (char)(value[i] ^ key);
       }
       return new String(value).intern();
   }
   
   private static char[] toCharBuffer(String str) {
       char[] cArray = str.toCharArray();
       if (cArray.length == 1) cArray[0] ^= 0x15;
       return cArray;
   }
}
