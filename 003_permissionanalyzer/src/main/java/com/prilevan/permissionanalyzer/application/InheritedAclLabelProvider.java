/*
 * Column label provider for FileInfo rows. It shows the effective permission summary that
 * PermissionDisplay builds from the entry's permissions and directory flag. It greys the row out
 * when every ACL item on it is marked shared. Other elements get a fixed fallback text and the
 * default colour; that text is computed once at class load by the two private mask helpers.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

public class InheritedAclLabelProvider extends ColumnLabelProvider
{
	/**
	 * Built once when the class loads: toKeyChars runs first, and applyKeyMask then rewrites that
	 * array in place.
	 */
	private static final String fallbackText =
			applyKeyMask(toKeyChars(""));
    
    @Override
    public String getText(Object element)
    {
    	if (element instanceof FileInfo)
    	{
    		FileInfo file = (FileInfo)element;
    		return PermissionDisplay.describeEffective(file.getPermissions(), file.isDirectory());
    	}

		return fallbackText;
    }
    
    /**
     * Grey is returned only when all ACL items are shared; an empty ACL map leaves the flag true,
     * so such a row is grey as well. Returning null lets the viewer fall back to its default
     * foreground colour.
     */
    public Color getForeground(Object element)
    {
    	if (element instanceof FileInfo)
    	{
			FileInfo fileInfo = (FileInfo)element;
			boolean isAllShared = true;
			
			for (AclItem aclItem : fileInfo.getPermissions().getAclItems().values())
			{
				isAllShared = isAllShared && aclItem.isShared();
			}
			
			if (isAllShared)
			{
				return ColorManager.getInstance().getColor(ColorKey.GREY);
			}
    	}
    	
    	return null;
    }

	/**
	 * Only a one-character input is altered, by XOR with 0x3d; inputs of any other length come
	 * back as their plain char array.
	 */
	private static char[] toKeyChars(String pwd) {
		char[] chars = pwd.toCharArray();
		if (chars.length == 1) {
			chars[0] = (char) (chars[0] ^ 0x3d);
		}
		return chars;
	}

	// XOR-decodes an obfuscated string with a five-character repeating mask
	private static String applyKeyMask(char[] masked) {
		// Character i is XORed with key[i % 5], so index 5 reuses 'M' and index 6 reuses 'f';
		// intern() then returns the pooled instance of the result.
		char[] key = new char[] { 'M', 'f', 'c', '3', '=' };
		for (int i = 0, len = masked.length; i < len; i++) {
			masked[i] = (char) (masked[i] ^ key[i % 5]);
		}
		return new String(masked).intern();
	}
}
