/*
 * Column label provider that shows, for each AclItem row, the name of the FileInfo the item
 * carries, or an empty string when it has none; other row types get null and so show no text. Rows
 * are colored as in the neighboring columns: grey foreground for disabled AclItems and the ACE
 * background color for every AclItem.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class EffectivePermissionsPart$11
extends ColumnLabelProvider {
    final EffectivePermissionsPart part;

    EffectivePermissionsPart$11(EffectivePermissionsPart effectivePermissionsPart) {
        this.part = effectivePermissionsPart;
    }

    public String getText(Object element) {
        if (element instanceof AclItem) {
            AclItem aclItem = (AclItem)element;
            // The null check lets items without file info show a blank cell.
            return aclItem.getFileInfo() != null ? aclItem.getFileInfo().getName() : "";
        }
        return null;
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
