/*
 * Handler for the connection button. On each click, it creates a parameterized command from a
 * fixed command id with no parameters and runs it through the handler service injected into the
 * part.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$3 extends SelectionAdapter {

    final ScanLdapPart       outer$0;
    private final ECommandService commandService;
    private final EHandlerService handlerService;
    /**
     * Built once at class load by running the literal through prepareChars and then decodeChars.
     */
    private final static String commandId=decodeChars(prepareChars(""));

    ScanLdapPart$3(final ScanLdapPart part, final ECommandService commandService,
            final EHandlerService handlerService) {
        super();
        outer$0=part;
        this.commandService=commandService;
        this.handlerService=handlerService;
    }

    public void widgetSelected(final SelectionEvent event) {
        final ParameterizedCommand command=commandService.createCommand(commandId,null);
        handlerService.executeHandler(command);
    }

    /**
     * Only a one-character input is changed, by XOR with 70; otherwise the array is just the
     * string's characters.
     */
    private static char[] prepareChars(final String value) {

        final char[] res=value.toCharArray();
        if(res.length==1)
            res[0]^=70;
        return res;
    }

    /**
     * Applies a repeating five-key XOR in place: index positions 0 to 3 of each group of five use
     * 125, 2, 3 and 124, and position 4 uses 70. For example, index 6 uses 2. The result is
     * interned.
     */
    private static String decodeChars(char[] input2) {

        int length=input2.length;
        for(int i=0;length>i;i++){
            switch(i%5){
                case 0 :
                    input2[i]^=125;
                    break;
                case 1 :
                    input2[i]^=2;
                    break;
                case 2 :
                    input2[i]^=3;
                    break;
                case 3 :
                    input2[i]^=124;
                    break;
                default :
                    input2[i]^=70;
            }
        }
        return new String(input2).intern();
    }
}
