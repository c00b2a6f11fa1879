/*
 * Copies the search box text into the shared application context as the filter, runs commandIds[1]
 * every time and commandIds[0] only when the filter is non-empty, then resets the filter to "".
 * The filter is set before either command runs and cleared after both.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.e4.core.di.annotations.Execute;

public class QuickFileSearchHandler {

	private static final String[] commandIds = {
		decodeString(decodeChars("")),
		decodeString(decodeChars(""))
		};
	
	@Execute
	public void execute(ECommandService commandService, EHandlerService handlerService) {
		
		ApplicationContext.getInstance().setFilterText(
				ApplicationContext.getInstance().getSearchBox().getText());
		
		// Runs before the conditional command, so commandIds[1] always executes first.
		handlerService.executeHandler(commandService.createCommand(
				commandIds[1], null));
		
		// Tests the context's stored filter rather than the box again; with nothing typed, the
		// length is 0, and only commandIds[1] runs.
		if(ApplicationContext.getInstance().getFilterText().length()>0){
			handlerService.executeHandler(commandService.createCommand(
					commandIds[0],null));
		}
		
		// Cleared after both commands so the filter does not stay set once the search finishes.
		ApplicationContext.getInstance().setFilterText("");
		
	}
	
	private static String decodeString(char[] s){for(int i = 0, charMod; i < (charMod=s.length); i++){s[i] ^= (i%5==0?'^':(i%5==1?'K':(i%5==2?'T':(i%5==3?'d':81))));}return new String(s).intern();} 
	private static char[] decodeChars(String s){char[] c = s.toCharArray(); if (c.length == 1){c[0] ^= 81;} return c;}
}
