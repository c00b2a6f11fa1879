/*
 * Labels a single-column member table. Column 0 shows a group or user icon, chosen by
 * Member.isGroup and taken from the shared ImageCache, beside the member's display name; any other
 * column gets a null image and empty text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.TableLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.graphics.Image;

class MemberLabelProvider extends TableLabelProvider
{
    @Override
    public Image getColumnImage(Object element, int columnIndex)
    {
        Image image = null;
        switch (columnIndex)
        {
            case 0:
            {
                // The element is cast only inside case 0, so other columns never touch it here.
                Member member = (Member)element;
                if (member.isGroup())
                {
                    image = ImageCache.getInstance().getImage(ImageKey.GROUP_16X16);
                }
                else
                {
                    image = ImageCache.getInstance().getImage(ImageKey.USER_16X16);
                }
                
                break;
            }
        }
        
        return image;
    }
    
    @Override
    public String getColumnText(Object element, int columnIndex)
    {
        String columnText = "";
        // This cast runs before the switch, so a non-Member element fails for every column, not
        // only column 0.
        Member member = (Member)element;
        switch (columnIndex)
        {
            case 0:
            {
                columnText = member.getDisplayName(true);
                break;
            }
        }
        
        return columnText;
    }
}
