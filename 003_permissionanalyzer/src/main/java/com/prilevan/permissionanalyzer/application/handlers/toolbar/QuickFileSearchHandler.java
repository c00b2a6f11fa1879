package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;

public class QuickFileSearchHandler {
	private static final String[] commandIds = new String[]{
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};
	
	/**
	 * Sets the query text of {@code FilterStore} to whatever is entered in its search field and executes 
	 * the second command. If the query text is not empty, the first command is executed as well.
	 * Finally, resets the query text to an empty string.
	 */
	@Execute
	public void runSearch( 
				ECommandService commandService, 
				EHandlerService handlerService)
	{				
		FilterStore.getInstance().setQueryText(FilterStore.getInstance().getSearchField().getText());
		
		handlerService.executeHandler(commandService.createCommand(commandIds[1], null));
		
		if(FilterStore.getInstance().getQueryText().length() > 0)
			handlerService.executeHandler(commandService.createCommand(commandIds[0], null));
			
		FilterStore.getInstance().setQueryText("");
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x24;
}
return buf;
}

private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 34; break;
         case 1: dec[i] ^= (int) 35; break;
         case 2: dec[i] ^= (int) 80; break;
         case 3: dec[i] ^= (int) 22; break;
         default: dec[i] ^= (int) 36; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
