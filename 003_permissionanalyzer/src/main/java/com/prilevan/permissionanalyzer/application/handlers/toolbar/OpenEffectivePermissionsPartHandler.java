/*
 * Toolbar handler that brings one workbench part to the front: it looks the part up by an id built
 * once at class load and activates it. The id comes from passing an encoded literal through
 * toXorChars, then xorDecode.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;

public class OpenEffectivePermissionsPartHandler {
	private static final String partId = xorDecode(toXorChars(""));
	
	
	/**
	 * Finds the part by its id and activates it.
	 */
	@Execute
	public void openEffectivePermissions(MApplication application, EPartService partService, EModelService modelService) {
		MPart effectivePermissionsPart = partService.findPart(partId);
		// The true argument asks the part service to give the activated part keyboard focus as
		// well.
		partService.activate(effectivePermissionsPart, true);		
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x72;
}
return buf;
}

/**
 * Changes the passed array in place, since dec aliases enc, and interns the result so equal
 * strings share one instance.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       // The key cycles with the index mod 5, so index 7 falls in case 2 and is XORed with 107.
       switch(i % 5) {
         case 0: dec[i] ^= (int) 12; break;
         case 1: dec[i] ^= (int) 109; break;
         case 2: dec[i] ^= (int) 107; break;
         case 3: dec[i] ^= (int) 72; break;
         default: dec[i] ^= (int) 114; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
