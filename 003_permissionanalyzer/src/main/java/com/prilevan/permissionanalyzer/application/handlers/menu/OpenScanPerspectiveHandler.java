/*
 * Switches the workbench to a second perspective found in the application model by a fixed id,
 * with a wait cursor shown during the lookup and switch. There is no CanExecute method, so this
 * handler adds no license check of its own.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenScanPerspectiveHandler {

	private static final String perspectiveId = 
			decodeString(toXorChars(""));
	
	@Execute
	public void execute(final MApplication application, EPartService partService,
			EModelService modelService) {

		ApplicationUtil.setWaitCursor();
		// The cast expects the model element with this id to be a perspective.
		MPerspective perspective = (MPerspective) modelService.find(perspectiveId, application);

		partService.switchPerspective(perspective);
		ApplicationUtil.setArrowCursor();
	}
	
	private static char[] toXorChars(String s){
		char[] chars = s.toCharArray();
		if(chars.length==1){
			// Only a one-character input is changed here; other lengths pass straight to
			// decodeString.
			chars[0] = (char) (chars[0] ^ 0x8);
		}
		return chars;
	}
	
	private static String decodeString(char[] chars) {
		char[] k = chars;
		for (int ix = 0, len = k.length; ix < len; ix++) {
			// Characters are XORed in place with five keys that repeat by position modulo 5.
			k[ix] = (char) (k[ix] ^ (ix % 5 == 1 ? 19 : (ix % 5 == 0 ? 116 : (ix % 5 == 3 ? 7 : (ix % 5 == 2 ? 70 : 0x8)))));
		}
		return new String(k).intern();// using intern() to reuse any strings already known
	}

}
