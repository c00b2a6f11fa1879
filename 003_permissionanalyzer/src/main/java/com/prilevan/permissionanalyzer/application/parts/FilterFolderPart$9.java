/*
 * Adds a wildcard folder-name filter from a WildcardFilterDialog. When the dialog reports an add,
 * it builds the filter's expression from two optional marker strings and the entered value. It
 * then appends a FOLDER_NAME filter to the ScanSession filter list, refreshes the part's table and
 * marks the part dirty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.WildcardFilterDialog;
import com.prilevan.permissionanalyzer.application.util.ScanSession;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterFolderPart$9 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        WildcardFilterDialog dialog = new WildcardFilterDialog( Display.getCurrent().getActiveShell(), dialogTexts[0], dialogTexts[1], true );
        int result = dialog.open();
        // return codes 3 and 4 both add a filter; 3 makes it an including one
        if (result == 3 || result == 4)
        {
            // For example, with included unchecked, excluded checked and value v, the expression
            // is dialogTexts[3] followed by v.
            String filterStr = (dialog.getIncluded() ? dialogTexts[2] : "")
                + (dialog.getExcluded() ? dialogTexts[3] : "") + dialog.getValue();
            // The value argument is the entered text alone, without the markers that the
            // expression carries; result 4 gives an include flag of false.
            ScanSession.getInstance().getFilters().add( new Filter(Filter.FilterType.FOLDER_NAME, result == 3, filterStr, dialog.getValue()));
            this$0.filterViewer.refresh();
            this$0.dirtyTracker.setDirty( true );
        }
    }

    /**
     * Indexes 0 and 1 are passed to the dialog, and 2 and 3 are the expression markers.
     */
    private final static String[] dialogTexts = { charsToString( stringToChars2( "" ) ),
                                                  charsToString( stringToChars2( "" ) ),
                                                  charsToString( stringToChars2( "" ) ),
                                                  charsToString( stringToChars2( "" ) )
                                                };

    
    
    FilterFolderPart$9(FilterFolderPart part)
    {
        this$0 = part;
    }
    
    /**
     * Only a one-character string is altered, by XOR with 15.
     */
    private static char[] stringToChars2(String s) 
    {
        char[] c = s.toCharArray();
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ (char)15); 
        }
        return c;
    }
    
    // Reverses the character masking of the stored string constants
    private static String charsToString(char[] c)
    {
        for(int i = 0, len = c.length; i < len; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 20;
                    break;
                case 2:
                    key = 116;
                    break;
                case 3:
                    key = 59;
                    break;
                default:
                    key = 15;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return new String(c).intern();
    }
}
