/*
 * Handles selection changes in the filter-set combo: choosing a named set looks up the matching
 * set with getSelectedFilterSet and passes it to the part's selectFilterSet, while choosing the
 * placeholder entry disables the delete button and resets the remembered index to 0. The
 * placeholder text it compares against is built once at class load by the two private helpers.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$1 extends SelectionAdapter
{
    final FilterFolderPart this$0;

    FilterFolderPart$1(FilterFolderPart part)
    {
        this$0 = part;
    }

    public void widgetSelected(SelectionEvent selectionEvent)
    {
        // The combo must have a selection here, and the item is compared with this class's own
        // NO_SELECTION_TEXT, not the part's constant of the same name.
        if (!this$0.filterCombo.getItem( this$0.filterCombo.getSelectionIndex() ).equals( FilterFolderPart$1.NO_SELECTION_TEXT ))
        {
            this$0.selectFilterSet( this$0.getSelectedFilterSet() );
        }
        else 
        {
            this$0.deleteButton.setEnabled( false );
            // replaceFilters(List) reselects this index if the user later declines to discard
            // edits.
            this$0.selectedIndex = 0;
        }
    }
    
    private final static String NO_SELECTION_TEXT = charsToString(
        stringToChars( "" ) );

    /**
     * Only a one-character string is altered, by XOR with 37; longer or empty input comes back as
     * its plain char array.
     */
    private static char[] stringToChars(String s) 
    {
        char[] c = s.toCharArray();
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ (char)37); 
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
                    key = 10;
                    break;
                case 1:
                    key = 5;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 99;
                    break;
                default:
                    key = 37;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return new String(c).intern();
    }
}
