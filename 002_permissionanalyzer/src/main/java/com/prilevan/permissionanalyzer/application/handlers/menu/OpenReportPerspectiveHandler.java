/*
 * Switches the workbench to the report perspective, which is looked up by its element id in the
 * application model, and shows a wait cursor while the switch runs. The CanExecute check disables
 * the menu entry in the scan-agent edition.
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

public class OpenReportPerspectiveHandler {
	
	private static final String reportPerspectiveId = 
			decode(toChars(""));
	
	@Execute
	public void openReportPerspective(MApplication application, 
									  EPartService partService,
									  EModelService modelService,
									  MWindow window) {
		ApplicationUtil.setWaitCursor();
		// find searches the application model for an element with this id; the result is cast to
		// MPerspective before the switch.
		MPerspective reportPerspective = (MPerspective) modelService.
				find(reportPerspectiveId, application);
		partService.switchPerspective(reportPerspective);
		ApplicationUtil.setArrowCursor();
	}
	
	/**
	 * The framework calls this to enable or disable the handler; it returns false only when the
	 * license edition equals SCAN_AGENT.
	 */
	@CanExecute
	public boolean isAvailable() {
		// Disable feature when scan-agent
		return !LicenseManager.getEdition().equals(LicenseType.SCAN_AGENT);
	}
	
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if(c.length == 1)
			c[0] ^= 26;
		
		return c;
	}
	
	/**
	 * Each char is XORed with a key chosen by its index modulo 5; for example, index 3 uses key
	 * 27.
	 */
	private static String decode(char[] c) {
		for(int i = 0, len = c.length; i < len; i++) {
			switch(i%5) {
			case (0): c[i] ^= 80; break;
			case (1): c[i] ^= 68; break;
			case (2): c[i] ^= 50; break;
			case (3): c[i] ^= 27; break;
			default: c[i] ^= 26;
			}
		}
		return new String(c).intern();
	}


}
