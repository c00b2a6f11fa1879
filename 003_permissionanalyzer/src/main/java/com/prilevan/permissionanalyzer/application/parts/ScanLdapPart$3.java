/*
 * Runs a fixed command whenever the button next to the connection combo is clicked. Each selection
 * creates a ParameterizedCommand from commandId with no parameters and passes it to the handler
 * service, without reading any of the part's state. Both services are handed in by the part's
 * createPartControl.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$3 extends SelectionAdapter {
    final ScanLdapPart owner;
    /**
     * Decoded once when the class loads and shared by every click.
     */
    private static final String commandId = decodeString(toXorChars(""));
    private final ECommandService commandService;
    private final EHandlerService handlerService;

    ScanLdapPart$3(ScanLdapPart parent, ECommandService commandService, EHandlerService handlerService) {
        this.owner = parent;
        this.commandService = commandService;
        this.handlerService = handlerService;
    }

    @Override
    public void widgetSelected(SelectionEvent e) {
        // A null parameter map creates the command without parameters.
        ParameterizedCommand command = commandService.createCommand(commandId, null);
        handlerService.executeHandler(command);
    }

    /**
     * XORs the single character with 'h' only for one-character input; any other length passes
     * through unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'h');
        }
        return chars;
    }

    /**
     * Each character is XORed in place with one of five keys, cycling by position modulo 5, and
     * the resulting string is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 0x35;
                    break;
                case 1:
                    keyChar = 0x48;
                    break;
                case 2:
                    keyChar = 0x5B;
                    break;
                case 3:
                    keyChar = 0x3B;
                    break;
                default:
                    keyChar = 0x68;
            }
            char encodedChar = chars[i];
            encodedChar = (char) (encodedChar ^ keyChar);
            chars[i] = encodedChar;
        }
        return new String(chars).intern();
    }
}
