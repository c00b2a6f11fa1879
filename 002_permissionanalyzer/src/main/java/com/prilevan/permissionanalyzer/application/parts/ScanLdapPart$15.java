/*
 * Delayed start-up check: if the connection combo holds no profiles, it asks the user in a
 * confirmation dialog whether to configure a connection. On Yes, it runs the command whose id is
 * entry 0 of the text array, through the command and handler services captured when the part
 * scheduled this task.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ActionId;
import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;
import org.eclipse.jface.dialogs.IDialogConstants;

class ScanLdapPart$15 implements Runnable {

    final ScanLdapPart       outer$0;
    private final ECommandService commandService;
    private final EHandlerService handlerService;
    /**
     * Index 0 is the command id; indices 1 and 2 are passed as the confirmation dialog's two
     * strings. All three are built once at class load.
     */
    private final static String[] dialogTexts=new String[]{decodeChars(prepareChars("")),
                                                   decodeChars(prepareChars("")),
                                                   decodeChars(prepareChars(""))};

    ScanLdapPart$15(final ScanLdapPart part, final ECommandService commandService,
            final EHandlerService handlerService) {
        outer$0=part;
        this.commandService=commandService;
        this.handlerService=handlerService;
    }

    @Override
    public void run() {
        // Does nothing when at least one profile is loaded.
        if(!(outer$0.connectionCombo.getCombo().getItemCount()==0))
            return;
        final ConfirmDialog d=new ConfirmDialog(null,dialogTexts[1],dialogTexts[2],
                ImageKey.CONNECTION_48X48,true,ActionId.CONFIGURE_LDAP_CONNECTION);
        if(d.open()==IDialogConstants.YES_ID){
            final ParameterizedCommand command=commandService
                    .createCommand(dialogTexts[0],null);
            handlerService.executeHandler(command);
        }
    }

    /**
     * Only a one-character input is altered, by XOR with 39; other input passes through as a plain
     * char copy.
     */
    private static char[] prepareChars(final String value) {

        final char[] res=value.toCharArray();
        if(res.length==1)
            res[0]^=39;
        return res;
    }

    /**
     * XORs each character in place with a key chosen by its index modulo 5 (index 4 uses the
     * default key 39), then interns the result.
     */
    private static String decodeChars(char[] input2) {

        int length=input2.length;
        for(int i=0;length>i;i++){
            switch(i%5){
                case 0 :
                    input2[i]^=87;
                    break;
                case 1 :
                    input2[i]^=64;
                    break;
                case 2 :
                    input2[i]^=50;
                    break;
                case 3 :
                    input2[i]^=56;
                    break;
                default :
                    input2[i]^=39;
            }
        }
        return new String(input2).intern();
    }
}
