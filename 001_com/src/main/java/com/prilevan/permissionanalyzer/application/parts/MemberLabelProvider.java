/*
 * Label provider for the first tree column. It shows a display name and an icon for each row. An
 * ACL entry row is resolved to its member for the name and gets the ACL icon. A member row gets a
 * group or a user icon. Disabled entries are grey, and all entry rows use the ACE background.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class MemberLabelProvider extends ColumnLabelProvider
{
	final EffectivePermissionsPart part;
	
	MemberLabelProvider(EffectivePermissionsPart part)
	{
		this.part = part;
	}
	
	@Override
	public String getText(Object element)
	{
		// ACL entries and members both use display name options (true, false), so both row types
		// show names in the same form.
		if (element instanceof AclItem)
			return ((AclItem)element).resolveMember(true).getDisplayName(true, false);
		else if (element instanceof Member)
			return ((Member)element).getDisplayName(true, false);
		else
			return null;
	}

	@Override
	public Image getImage(Object element)
	{
		// Unlike getText, getImage has no null branch. Every element that is not an ACL entry is
		// cast to Member.
		if (element instanceof AclItem)
			return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
		else
		{
			// The icon depends on whether the member is a group.
			if (((Member)element).isGroup())
				return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
			else
				return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
		}
	}
	
	@Override
	public Color getForeground(Object element)
	{
		if (element instanceof AclItem)
		{
			// A disabled entry gets the grey shared across the part. Member rows keep the default
			// foreground.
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
		// Entry rows take the ACE background to match the other columns of the same row.
		if (element instanceof AclItem)
			return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
		else
			return super.getBackground(element);
	}
}
