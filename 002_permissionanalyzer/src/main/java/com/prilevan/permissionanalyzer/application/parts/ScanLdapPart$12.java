/*
 * Runs the connection test for the selected table row. It shows a wait cursor and builds an LDAP
 * client; if the row's profile connects, it adds the row's entry through that client, disconnects
 * and reports success in an information dialog. Any exception is shown in an error dialog with its
 * message and logged together with the entry. Dialog titles, texts and the log prefix come from a
 * static array built once at class load by the two helper methods.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.ConnectionTester;
import com.prilevan.permissionanalyzer.LdapClient;
import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class ScanLdapPart$12 extends SelectionAdapter {

    final ScanLdapPart       outer$0;
    /**
     * Indices 0 and 2 are the success dialog's title and text, 1 and 3 the error dialog's title
     * and message prefix, and 4 the log prefix; each goes through prepareChars and then
     * decodeChars once.
     */
    private final static String[] messages=new String[]{decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars("")),
                                                decodeChars(prepareChars(""))};

    ScanLdapPart$12(final ScanLdapPart part) {
        super();
        outer$0=part;
    }

    public void widgetSelected(final SelectionEvent event) {
        ApplicationUtil.setWaitCursor();
        // Reads the selection index unchecked; the test button is enabled only by the table's
        // selection listener after a row has been selected.
        outer$0.selectedEntry=(ReportEntry)outer$0.entries.get(outer$0.entryViewer.getTable().getSelectionIndex());
        try{
            final LdapClient ldapClient=ConnectionTester.createClient();
            if(ConnectionTester.tryConnect(outer$0.selectedEntry.getConfig(),ldapClient)){
                ldapClient.addEntry(outer$0.selectedEntry);
                ldapClient.disconnect();
                MessageDialog.openInformation(null,messages[0],messages[2]);
            }
        }catch(final Exception e){
            final String message=messages[3]+e.getMessage();
            MessageDialog.openError(null,messages[1],message);
            ScanLdapPart.log.error(messages[4]+outer$0.selectedEntry.toString(),e);
            if(outer$0.selectedEntry.getConfig().isActive())
                outer$0.selectedEntry.getConfig().setSource("");
        }
        // Restores the arrow cursor after both the success path and the caught-exception path.
        ApplicationUtil.setArrowCursor();
    }

    /**
     * Only a one-character input is changed, by XOR with 53; any other input is returned as a
     * plain copy of its characters.
     */
    private static char[] prepareChars(final String value) {

        final char[] res=value.toCharArray();
        if(res.length==1)
            res[0]^=53;
        return res;
    }

    /**
     * XORs each character in place with a key picked by its index modulo 5 (index 7 gives 7%5=2,
     * which selects 30) and returns the interned string; running the same keys over the result
     * again restores the input.
     */
    private static String decodeChars(char[] input2) {

        int length=input2.length;
        for(int i=0;length>i;i++){
            switch(i%5){
                case 0 :
                    input2[i]^=101;
                    break;
                case 1 :
                    input2[i]^=75;
                    break;
                case 2 :
                    input2[i]^=30;
                    break;
                case 3 :
                    input2[i]^=37;
                    break;
                default :
                    input2[i]^=53;
            }
        }
        return new String(input2).intern();
    }
}
