/*
 * Label provider for the owner column. For an ACL entry it shows the name of the entry's file
 * info, or a fixed fallback when there is none. Member rows get null text. Disabled entries are
 * grey, and all entry rows use the ACE background.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class OwnerLabelProvider extends ColumnLabelProvider
{
	final EffectivePermissionsPart part;
	
	OwnerLabelProvider(EffectivePermissionsPart part)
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
			// The null check on getFileInfo avoids a NullPointerException for entries without file
			// info.
			description = aclItem.getFileInfo()!=null ? aclItem.getFileInfo().getName() : "";
		}
		// Null for member rows, so the owner cell stays blank there.
		return description;
	}

	@Override
	public Color getForeground(Object element)
	{
		if (element instanceof AclItem)
		{
			// Grey for disabled entries, consistent with the other columns.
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
		// ACE background for every entry row, enabled or not.
		if (element instanceof AclItem)
			return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
		else
			return super.getBackground(element);
	}
}
