/*
 * Column label provider that shows a FileInfo's sort order as a percentage of its depth, using the
 * shared percentFormat of PercentLabelProvider. It greys the row out when all of its ACL items are
 * shared and draws no image. Other elements get a fallback text built at class load by the two
 * private mask helpers.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class PercentLabelProvider2 extends ColumnLabelProvider {

	private static final String fallbackText =
			applyKeyMask(toKeyChars(""));

    @Override
    public String getText(Object element) {
    	
    	if (element instanceof FileInfo)
    	{
    		FileInfo fileInfo = (FileInfo)element;
    		
    		String text = "";
    		// A depth of zero or below skips the division entirely, so such rows show an empty
    		// cell instead of dividing by zero.
    		if (fileInfo.getDepth() > 0)
    		{
	    	    // The double casts keep the division from truncating: sortOrder 3 and depth 4 give
	    	    // 3.0 / 4.0 * 100.0 = 75.0 before formatting, where integer division would give 0.
	    	    text += PercentLabelProvider.percentFormat.format((double) (fileInfo.getSortOrder()) / (double) (fileInfo.getDepth()) * 100.0);
    		}
    		return text + "";
    	}
    	
    	return fallbackText;
    }
    
    @Override
    public Image getImage(Object element) {
    	
        return null;
    }
    
    public Color getForeground(Object element)
    {
    	if (element instanceof FileInfo)
    	{
			FileInfo fileInfo = (FileInfo)element;
			boolean isAllShared = true;
			
			// When permissions are missing, the loop is skipped and the flag stays true, so those
			// rows are shown grey, as are rows with no ACL items.
			if(null != fileInfo.getPermissions())
			{
				for (AclItem aclItem : fileInfo.getPermissions().getAclItems().values())
				{
					isAllShared = isAllShared && aclItem.isShared();
				}
			}
			
			if (isAllShared)
			{
				return ColorManager.getInstance().getColor(ColorKey.GREY);
			}			
    	}
    	
    	return null;
    }

	private static char[] toKeyChars(String pwd) {
		char[] chars = pwd.toCharArray();
		if (chars.length == 1) {
			// Single-character inputs are XORed with 0x27 here; the mask in applyKeyMask then
			// repeats every five characters through key[i % 5].
			chars[0] = (char) (chars[0] ^ 0x27);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string with a five-character repeating mask
	private static String applyKeyMask(char[] masked) {
		char[] key = new char[] { 'x', 'A', ',', 'y', '\'' };
		for (int i = 0, len = masked.length; i < len; i++) {
			masked[i] = (char) (masked[i] ^ key[i % 5]);
		}
		return new String(masked).intern();
	}
}
