/*
 * Handler for the container-browse button. It requires a selected connection, then opens an LDAP
 * container selection dialog on the active shell for the matching profile. On OK with a chosen
 * container, it writes that container's DN into the part's container text field. Without a
 * selected connection, it shows an error dialog and stops.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.ScanProfile;
import com.prilevan.permissionanalyzer.application.LdapOuSelectionDialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class ScanLdapPart$4 extends SelectionAdapter {

    final ScanLdapPart       outer$0;
    /**
     * Index 1 is the error dialog's title and index 0 its message, for the missing-connection
     * case.
     */
    private final static String[] errorMessages=new String[]{decodeChars(prepareChars("")),
                                                    decodeChars(prepareChars(""))};

    ScanLdapPart$4(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public void widgetSelected(final SelectionEvent event) {
        if(outer$0.connectionCombo.getCombo().getSelectionIndex()==-1){
            MessageDialog.openError(null,errorMessages[1],errorMessages[0]);
            return;
        }
        // Looks up the profile by combo index in the settings list; this works because the combo
        // is filled from that same list, in the same order.
        final ScanProfile config=(ScanProfile)AppSettings.getInstance().getProfiles().get(
                outer$0.connectionCombo.getCombo().getSelectionIndex());
        final LdapOuSelectionDialog dialog=new LdapOuSelectionDialog(Display.getCurrent()
                .getActiveShell(),null,true,config,false,false);
        // Cancel, or OK with no container chosen, leaves the text field unchanged.
        if(dialog.open()==Window.OK&&dialog.getSelectedContainer()!=null)
            outer$0.ouText.setText(dialog.getSelectedContainer().getDn());
    }

    /**
     * A single-character input is XORed with 67; inputs of any other length pass through
     * unchanged.
     */
    private static char[] prepareChars(final String value) {

        final char[] res=value.toCharArray();
        if(res.length==1)
            res[0]^=67;
        return res;
    }

    /**
     * Each character is XORed in place with the key for its index modulo 5, and the resulting
     * string is interned.
     */
    private static String decodeChars(char[] input2) {

        int length=input2.length;
        for(int i=0;length>i;i++){
            switch(i%5){
                case 0 :
                    input2[i]^=96;
                    break;
                case 1 :
                    input2[i]^=127;
                    break;
                case 2 :
                    input2[i]^=11;
                    break;
                case 3 :
                    input2[i]^=32;
                    break;
                default :
                    input2[i]^=67;
            }
        }
        return new String(input2).intern();
    }
}
