/*
 * Switches the workbench to the scan perspective, which is found by its element id in the
 * application model, and shows a wait cursor until the switch call returns. It has no CanExecute
 * method, so no license check applies here.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenScanPerspectiveHandler {

	private static final String scanPerspectiveId = 
			decode(toChars(""));
	
	@Execute
	public void openScanPerspective(MApplication application, 
									EPartService partService,
									EModelService modelService) {
		ApplicationUtil.setWaitCursor();
		MPerspective scanPerspective = (MPerspective) modelService.
				find(scanPerspectiveId, application);
		partService.switchPerspective(scanPerspective);
		ApplicationUtil.setArrowCursor();
	}
	
	private static char[] toChars(String s) {
		char[] c = s.toCharArray();
		if(c.length == 1)
			c[0] ^= 46;
		
		return c;
	}
	
	/**
	 * XORs each char with the key for its index modulo 5, so index 5 wraps back to key 37 and
	 * index 8 uses 42.
	 */
	private static String decode(char[] c) {
		for(int i = 0, len = c.length; i < len; i++) {
			switch(i%5) {
			case (0): c[i] ^= 37; break;
			case (1): c[i] ^= 32; break;
			case (2): c[i] ^= 37; break;
			case (3): c[i] ^= 42; break;
			default: c[i] ^= 46;
			}
		}
		return new String(c).intern();
	}
}
