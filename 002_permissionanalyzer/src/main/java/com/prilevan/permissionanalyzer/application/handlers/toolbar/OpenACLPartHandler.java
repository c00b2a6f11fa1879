/*
 * When the command executes, this looks up the workbench part whose id is held in partId and
 * activates it; the application and model service arguments are injected but never used.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenACLPartHandler
{
	@Execute
	public void openPart(MApplication app, EPartService partService, EModelService modelService) {
		// The second argument to activate is true, so the part service also gives focus to the
		// part.
		partService.activate(partService.findPart(partId), true);
	}
	
	private static final String partId = decodeString(decodeChars(""));
	
	private static String decodeString(char[] s){for(int i = 0, charMod; i < (charMod=s.length); i++){s[i] ^= (i%5==0?5:(i%5==1?14:(i%5==2?'N':(i%5==3?'w':14))));}return new String(s).intern();} 
	private static char[] decodeChars(String s){char[] c = s.toCharArray(); if (c.length == 1){c[0] ^= 14;} return c;}
}
