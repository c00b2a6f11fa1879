/*
 * Handler for the Add button. It validates the form, builds a new report entry from the container
 * text, selected profile, member type and scope, and marks it dirty. It gives the entry a level
 * one above the highest existing level, appends it to the shared list, saves and resets the form.
 * Validation stops at the first failing check with an error dialog, in this order: no profiles at
 * all, no profile selected, empty container text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AppSettings;
import com.prilevan.permissionanalyzer.application.MemberType;
import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.ReportView;
import com.prilevan.permissionanalyzer.application.ScanProfile;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$7 extends SelectionAdapter {

    final ScanLdapPart       outer$0;
    /**
     * Error title and message pairs: 0 and 2 for no profiles, 1 and 3 for no selection, 4 and 5
     * for empty container text.
     */
    private final static String[] messages=new String[]{decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars(""))};

    ScanLdapPart$7(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public void widgetSelected(final SelectionEvent event) {
        //VALIDATE
        if(outer$0.connectionCombo.getCombo().getItemCount()==0){
            MessageDialog.openError(null,messages[0],messages[2]);
            return;
        }
        if(outer$0.connectionCombo.getCombo().getSelectionIndex()==-1){
            MessageDialog.openError(null,messages[1],messages[3]);
            return;
        }
        if(outer$0.ouText.getText().length()==0){
            MessageDialog.openError(null,messages[4],messages[5]);
            return;
        }

        //CREATE NEW ENTRY
        final ReportEntry entry=new ReportEntry();
        entry.setTitle(outer$0.ouText.getText());
        // Takes the profile from the settings list by combo index, matching the order in which the
        // combo was filled.
        entry.setConfig((ScanProfile)AppSettings.getInstance().getProfiles().get(
                outer$0.connectionCombo.getCombo().getSelectionIndex()));
        entry.setExtras((MemberType)((IStructuredSelection)outer$0.memberTypeCombo.getSelection())
                .getFirstElement());
        entry.setDetails((ReportView)((IStructuredSelection)outer$0.scopeCombo.getSelection()).getFirstElement());
        // New entries start dirty, which the table shows as checked with the enabled connection
        // icon.
        entry.setDirty(true);
        // Starting at -1 gives the first entry of an empty list level 0; with levels 0, 3 and 1
        // already present, the new entry gets 4.
        int realValue=-1;
        for(final ReportEntry e:outer$0.entries)
            realValue=Math.max(realValue,e.getLevel());
        entry.setLevel(realValue+1);
        outer$0.entries.add(entry);
        outer$0.saveEntries();
        outer$0.resetForm();
    }

    /**
     * Only a lone character is altered, by XOR with 51.
     */
    private static char[] prepareChars(final String value) {

        final char[] res=value.toCharArray();
        if(res.length==1)
            res[0]^=51;
        return res;
    }

    /**
     * XORs each character with one of five keys chosen by index modulo 5, then interns the string.
     */
    private static String decodeChars(char[] input2) {

        int length=input2.length;
        for(int i=0;length>i;i++){
            switch(i%5){
                case 0 :
                    input2[i]^=121;
                    break;
                case 1 :
                    input2[i]^=22;
                    break;
                case 2 :
                    input2[i]^=102;
                    break;
                case 3 :
                    input2[i]^=97;
                    break;
                default :
                    input2[i]^=51;
            }
        }
        return new String(input2).intern();
    }
}
