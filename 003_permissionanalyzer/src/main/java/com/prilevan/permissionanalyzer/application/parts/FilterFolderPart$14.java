/*
 * Fills the filter table's context menu each time it is about to show. When the first selected
 * filter is a FOLDER_PATH filter, it adds one action with a folder-explorer icon and the
 * NO_OPEN_TEXT label that opens that path; otherwise the menu stays empty. The part's menu manager
 * removes all items before each showing, so the action is rebuilt from the current selection every
 * time.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterFolderPart$14
    implements IMenuListener
{
    

    public void menuAboutToShow(IMenuManager manager)
    {
        IStructuredSelection selection = (IStructuredSelection)this$0.filterTable.getSelection();
        // With several rows selected, only the first element decides; an empty or null selection
        // adds nothing.
        if (selection != null && !selection.isEmpty())
        {
            Filter filter = (Filter) selection.getFirstElement();
            if (filter.getType().equals( com.prilevan.permissionanalyzer.data.Filter.FilterType.FOLDER_PATH ))
            {
                // The filter is captured now, so the action opens the path that was selected when
                // the menu was built.
                Action action = new FilterFolderPart$14$1( this, filter );
                action.setText(NO_OPEN_TEXT);
                
                action.setImageDescriptor( ImageCache.getInstance().getDescriptor( ImageKey.FOLDER_EXPLORER_16X16) );
                
               manager.add(action);                   
            }
        }            
    }
    
    final FilterFolderPart this$0;
    private final static String NO_OPEN_TEXT = charsToString(
        stringToChars( "" ));

    FilterFolderPart$14(FilterFolderPart part)
    {
        this$0 = part;
    }

    /**
     * Only a one-character string is altered, by XOR with 95; the result then goes through
     * charsToString.
     */
    private static char[] stringToChars(String s) 
    {
        char[] c = s.toCharArray();
        if(c.length == 1)
        {
            c[0] = (char)(c[0] ^ (char)95); 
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
                    key = 86;
                    break;
                case 1:
                    key = 34;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 115;
                    break;
                default:
                    key = 95;
                    break;
            }
            c[i] = (char) (c[i] ^ key);
        }

        return new String(c).intern();
    }
}
