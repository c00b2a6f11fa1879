/*
 * Label provider for the first tree column, which names each row. An AclItem shows the display
 * name of the member it resolves to, and a Member shows its own display name, both through
 * getDisplayName(true, false). AclItem rows get the ACL icon, group members the group icon and
 * other members the user icon. Disabled AclItems are drawn grey, and every AclItem gets the ACE
 * background color.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class EffectivePermissionsPart$8
extends ColumnLabelProvider {
    final EffectivePermissionsPart part;

    EffectivePermissionsPart$8(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    public String getText(Object element) {
        if (element instanceof AclItem) {
            AclItem ace = (AclItem)element;
            // The same display-name flags are used as for Member rows, so an entry and its member
            // read alike.
            return ace.resolveMember(true).getDisplayName(true, false);
        }
        if (element instanceof Member) {
            Member member = (Member)element;
            return member.getDisplayName(true, false);
        }
        return null;
    }

    public Image getImage(Object element) {
        if (element instanceof AclItem) {
            return ImageCache.getInstance().getImage(ImageKey.ACL_20X20);
        }
        // Any element that is not an AclItem is cast to Member here, so the content provider must
        // supply only these two types.
        if (((Member)element).isGroup()) {
            return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
        }
        return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof AclItem) {
            AclItem aclItem = (AclItem)element;
            if (!aclItem.isEnabled()) {
                return EffectivePermissionsPart.greyColor;
            }
            return super.getForeground(element);
        }
        return super.getForeground(element);
    }

    @Override
    public Color getBackground(Object element) {
        if (element instanceof AclItem) {
            return ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR);
        }
        return super.getBackground(element);
    }
}
