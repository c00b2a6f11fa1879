/*
 * Supplies the text and colours for the description column of the effective-permissions tree. An
 * ACL entry row shows that entry's ACL description and uses the ACE background; it is greyed and
 * has emptyValue appended when the entry is disabled. A member row shows the member's effective
 * permissions, worded for a directory or a file according to the part's current file. Any other
 * element gets null text and the default colours.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class AclDescriptionLabelProvider extends ColumnLabelProvider
{
	/**
	 * The owning part. getText reads its current file on every call, so the wording follows
	 * whatever file the part last took from the selection.
	 */
	final EffectivePermissionsPart part;
	
	AclDescriptionLabelProvider(EffectivePermissionsPart part)
	{
		this.part = part;
	}
	
	@Override
	public String getText(Object element)
	{
		String description = null; 
		
		if (element instanceof AclItem)
		{
			AclItem aclItem = (AclItem)element;
			// Both branches build the same description. A disabled entry only gets emptyValue
			// added to the end.
			if (aclItem.isEnabled())
				description = PermissionUtil.describeAcl(aclItem, false);
			else
				description = PermissionUtil.describeAcl(aclItem, false)+emptyValue;
		}
		else if (element instanceof Member)
			description = PermissionUtil.describePermissions(((Member)element).getEffectivePermissions(), part.file.isDirectory());
	
		// Stays null for an element that is neither an ACL entry nor a member.
		return description;
	}

	@Override
	public Color getForeground(Object element)
	{
		if (element instanceof AclItem)
		{
			// A disabled entry is drawn in the grey shared by all columns of the part. An enabled
			// entry, like a member row, keeps the default colour.
			if (!((AclItem)element).isEnabled())
				return EffectivePermissionsPart.greyColor;
			else
				return super.getForeground(element);
		}
		else
			return super.getForeground(element);
	}
	
	@Override
	public Color getBackground(Object element)
	{
		// Every ACL entry row gets the ACE background, whatever its enabled state. Member rows
		// keep the default.
		if (element instanceof AclItem)
			return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
		else
			return super.getBackground(element);
	}
	
	private static final String emptyValue = xorDecode(toXorChars(""));	
	
	private static char[] toXorChars(String value)
	{ 
		char chars[] = value.toCharArray();		
		if (chars.length == 1)
			chars[0] ^= 0x70;
		return chars; 
	}		

	private static String xorDecode(char[] cbuf)
	{
		for (int i=0, len=cbuf.length; i < len; i++)
			cbuf[i] ^= (i%5==0?0x51:i%5==1?0x6:i%5==2?0x2:i%5==3?0x64:0x70);
		return new String(cbuf).intern();
	}		
}
