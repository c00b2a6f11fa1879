/*
 * Key listener for the toolbar search field. When the Enter key is released, it creates a
 * parameterless command from an id built once at class load and runs that command's handler. The
 * owning tool control hands in the command and handler services at construction, and the listener
 * keeps them for as long as it is attached.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class QuickFileSearchToolControl$1 extends KeyAdapter {
	/**
	 * Reference back to the tool control that created this listener; the key handling here never
	 * reads it.
	 */
	final QuickFileSearchToolControl toolControl;
	private static final String commandId = xorDecode(toXorChars(""));
	private final ECommandService commandService;
	private final EHandlerService handlerService;
	QuickFileSearchToolControl$1(QuickFileSearchToolControl toolControl, ECommandService commandService, EHandlerService handlerService) {
		this.toolControl = toolControl;
		this.commandService = commandService;
		this.handlerService = handlerService;
	}
	@Override
	public void keyReleased(KeyEvent e) {
		// Only SWT.CR triggers the search, so other keys, including the separate keypad Enter
		// code, do nothing here.
		if (e.keyCode == SWT.CR) {
			// Passing null for the parameters creates the command with no arguments; a new command
			// object is built on every Enter.
			ParameterizedCommand searchCommand = commandService.createCommand(commandId, null);
			handlerService.executeHandler(searchCommand);
		}
	}
	private static char[] toXorChars(String in) {
char[] buf = in.toCharArray();
if(buf.length == 1) {
buf[0] ^= (int) 0x76;
}
return buf;
}

/**
 * Same scheme as the other handlers: each char is XORed with a key chosen by index mod 5, and the
 * input array itself is overwritten.
 */
private static String xorDecode( char[] enc) {
    char[] dec = enc;
    for(int i = 0; i < dec.length; i++) {
       switch(i % 5) {
         case 0: dec[i] ^= (int) 31; break;
         case 1: dec[i] ^= (int) 66; break;
         case 2: dec[i] ^= (int) 27; break;
         case 3: dec[i] ^= (int) 45; break;
         default: dec[i] ^= (int) 118; break;
       }
    }
    String str;
    return (str = new String(dec)).intern();
}

}
