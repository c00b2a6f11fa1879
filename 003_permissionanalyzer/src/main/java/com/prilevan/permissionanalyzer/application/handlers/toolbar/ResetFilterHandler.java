/*
 * Toolbar handler that clears all three filter parts after the user confirms. It finds the member,
 * permission and folder filter parts through the part service by id and calls each part's own
 * reset method. The dialog title, the message and the three part ids come from a five-entry table
 * built at class load. A part whose object has not been created yet is skipped.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilterFolderPart;
import com.prilevan.permissionanalyzer.application.parts.FilterMemberPart;
import com.prilevan.permissionanalyzer.application.parts.FilterPermissionPart;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.ESelectionService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResetFilterHandler {
	private static final Logger logger = LoggerFactory.getLogger(ResetFilterHandler.class.getName());
	/**
	 * Entries 3 and 4 are the confirmation title and message. Entries 1, 0 and 2 are the ids of
	 * the member, permission and folder filter parts.
	 */
	private static final String[] labelTexts = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};
	
	/**
	 * Asks for user confirmation and, if confirmed, 
	 * removes all filter options in all filter parts.
	 */
	@Execute
	public void resetFilters( 
			MApplication application, 
			EPartService partService, 
			EModelService modelService, 
			ESelectionService selectionService) 
	{
		// openConfirm blocks until the user answers and returns true only for OK. Cancel or
		// closing the dialog leaves every filter as it was. The dialog's parent is the current
		// display's active shell.
		if (MessageDialog.openConfirm(Display.getCurrent().getActiveShell(), 
				labelTexts[3], labelTexts[4])) {

			MPart part = partService.findPart(labelTexts[1]);
			
			// getObject() is null while a part has not been instantiated; such a part has no
			// filter state to reset, so it is skipped.
			FilterMemberPart filterMember = (FilterMemberPart) part.getObject();
			if (filterMember != null)
				filterMember.resetFilters();
		
			// The part variable is reused for each lookup. The three resets do not depend on one
			// another, and they run in the order member, permission, folder.
			part = partService.findPart(labelTexts[0]);
			FilterPermissionPart filterPermission = (FilterPermissionPart) part.getObject();
			if (filterPermission != null)
				filterPermission.reset();
		
			// Each part type has its own reset call (resetFilters, reset, clearFilters), so the
			// cast must match the part looked up by the id.
			part = partService.findPart(labelTexts[2]);
			FilterFolderPart filterFolder = (FilterFolderPart) part.getObject();
			if (filterFolder != null)
				filterFolder.clearFilters();
		}
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x13;
}
return buf;
}

/**
 * XORs in place with a five-entry key picked by index mod 5; index 5 wraps back to key 52.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 52; break;
         case 1: dec[i] ^= (int) 65; break;
         case 2: dec[i] ^= (int) 21; break;
         case 3: dec[i] ^= (int) 28; break;
         default: dec[i] ^= (int) 19; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
