/*
 * Shows the full text of a scan log entry that the user double-clicks in the scan log dialog's
 * table. doubleClick takes the first selected ScanLogItem from the dialog's logTable and joins its
 * message with its details, using a separator constant. It then opens the result in a
 * MessageDialog2 with no parent shell. The dialog texts are static constants built at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.ScanLogItem;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;

class LogDoubleClickListener implements IDoubleClickListener
{
    final ScanLogDialog dialog;

    LogDoubleClickListener(final ScanLogDialog sld)
    {
        this.dialog = sld;
    }

    private static final String m00 = decodeString(toKeyChars(""));
    private static final String m01 = decodeString(toKeyChars(""));
    private static final String m02 = decodeString(toKeyChars(""));

    /**
     * Shows the details of the selected log entry.
     */
    public void doubleClick(final DoubleClickEvent dce)
    {
        // An index of -1 means no row is selected, so double-clicking empty space does nothing.
        if (this.dialog.logTable.getTable().getSelectionIndex() != -1)
        {
            String details;
            final ScanLogItem tei = ((ScanLogItem)((StructuredSelection)this.dialog.logTable.getSelection()).getFirstElement());
            details = tei.getMessage();
            // When details are null or empty, only the message is shown, with no separator.
            if ((tei.getDetails() != null) && (tei.getDetails().length() > 0))
            {
                details += m00 + tei.getDetails();
            }
            new MessageDialog2(null, m01, m02, details).open();
        }
    }
    
    private static char[] toKeyChars(String s)
    {
        char chars[] = s.toCharArray();

        if (chars.length == 1)
        {
            chars[0] ^= 0x7a;
        }
        
        return chars;
    }

    private static String decodeString(char s[])
    {
        char result[] = s;
        int lenResult = result.length;
        for (int x=0; x < lenResult; x++)
        {
            // The key cycles through five values by x % 5; for example, x = 3 uses 94.
            result[x] = (char)(result[x] ^ (x % 5 == 0 ? 52 : x % 5 == 1 ? 23 : x % 5 == 2 ? 13 : x % 5 == 3 ? 94 : 122));
        }
        
        return (new String(result)).intern();
    }
}
