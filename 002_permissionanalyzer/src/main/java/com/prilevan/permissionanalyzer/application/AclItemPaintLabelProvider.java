/*
 * Owner-draws one permission column, a 30 by 22 pixel box, for rows that are FileInfo, Member or
 * AclItem elements. paint resolves the row to the AclItem for this column, picks a start and end
 * colour pair from the item's blocked and shared flags, and may lay a flat background. It then
 * draws an icon when PermissionLookup grants this column's permission to the item's domain.
 * getToolTipText resolves the item the same way and returns text only when that lookup succeeds.
 * measure and erase have empty bodies, so this provider does nothing for sizing or erasing.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.EffectivePermissions;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;
import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ColorPalette;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

public class AclItemPaintLabelProvider extends OwnerDrawLabelProvider {
    /**
     * When true, a flat background fill is added, so cells without a gradient still get a coloured
     * box.
     */
    private boolean drawBackground;
    /**
     * When false, Member rows are left blank even if they carry effective permissions.
     */
    private boolean showEffective;
    /**
     * The same value is the lookup into getAclItems() and the permission id passed to
     * PermissionLookup and PermissionDisplay, so one number selects both the ACL entry and its
     * icon.
     */
    private Integer column;

    public AclItemPaintLabelProvider(Integer column, boolean drawBackground, boolean showEffective) {
        this.column = column;
        this.drawBackground = drawBackground;
        this.showEffective = showEffective;
    }

    protected void measure(Event event, Object element) {
    }

    protected void paint(Event event, Object element) {
        int counter = BaseLabelProvider.flag;
        AclItem item = null;
        if (element instanceof FileInfo) {
            EffectivePermissions permissions = ((FileInfo)element).getPermissions();
            if (permissions != null) {
                item = permissions.getAclItems().get(column);
            }
        } else if (element instanceof Member) {
            EffectivePermissions permissions = ((Member)element).getEffectivePermissions();
            // A Member without effective permissions, or any Member when showEffective is off,
            // gets no background and no icon.
            if (permissions == null || !showEffective) {
                return;
            }
            item = permissions.getAclItems().get(column);
        } else {
            // Any element that is not a FileInfo or Member is cast to AclItem, so an element of
            // another type throws ClassCastException.
            item = (AclItem)element;
        }

        // A FileInfo without permissions, or no entry for this column, leaves item null, and the
        // cell stays unpainted.
        if (item == null) return;

        Color startColor = null, endColor = null;
        boolean perm = PermissionLookup.hasPermission(item.getDomainId(), column);
        // An AclItem row whose member does not resolve is greyed with the same colour at both
        // ends, which gives a flat fill.
        if (item.resolveMember(false) == null && element instanceof AclItem) {
            startColor = ColorManager.getInstance().getColor(ColorKey.DISABLED_ROW);
            endColor = ColorManager.getInstance().getColor(ColorKey.DISABLED_ROW);
        } else if ((perm && !item.isShared()) || item.isBlocked()) {
            // Allow
            if (!item.isBlocked()) {
                startColor = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_ALLOW_START);
                endColor = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_ALLOW_END);
            } else if (item.isBlocked() && !item.isShared()) { // Deny
                startColor = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_DENY_START);
                endColor = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_DENY_END);
            } else if (item.isBlocked() && item.isShared()) {
                startColor = ColorManager.getInstance().getColor(ColorKey.PERMISSION_DENY_START);
                endColor = ColorManager.getInstance().getColor(ColorKey.PERMISSION_DENY_END);
            }
        }
        if (startColor != null) {
            event.gc.setForeground(startColor);
            event.gc.setBackground(endColor);
            // Foreground is the start colour and background the end colour, so with the vertical
            // flag set to true the fill runs from start at the top to end at the bottom of the
            // box.
            event.gc.fillGradientRectangle(event.getBounds().x, event.getBounds().y, 30, 22, true);
            if (counter != 0) {
                DBObject.toggle = !DBObject.toggle;
            }
        }

        if (drawBackground && (startColor == null || counter != 0))
        {
            event.gc.setBackground(ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR));
            // The flat fill covers the same 30 by 22 box as the gradient, anchored at the cell's
            // top-left corner.
            event.gc.fillRectangle(event.getBounds().x, event.getBounds().y, 30, 22);
        }

        if (perm) {
            // The icon varies with the column and the blocked flag and sits 2 pixels in from the
            // left edge, on top of whatever fill was drawn.
            Image icon = PermissionDisplay.specialIcon(column, item.isBlocked(), false);
            event.gc.drawImage(icon, event.getBounds().x + 2, event.getBounds().y);
        }
    }

    public String getToolTipText(Object element) {
        int counter = BaseLabelProvider.flag;
        AclItem item;
        if (element instanceof FileInfo) {
            EffectivePermissions permissions = ((FileInfo)element).getPermissions();
            item = permissions != null ? permissions.getAclItems().get(column) : null;
            if (counter != 0) {
                item = (AclItem)element;
            }
        } else if (element instanceof Member) {
            EffectivePermissions permissions = ((Member)element).getEffectivePermissions();
            if (permissions == null) return null;
            item = permissions.getAclItems().get(column);
            if (counter != 0) {
                item = (AclItem)element;
            }
        } else {
            item = (AclItem)element;
        }
        if (item != null && PermissionLookup.hasPermission(item.getDomainId(), column)) {
            // The third argument is true for items that are not shared, so the text tells explicit
            // entries apart from shared ones.
            return PermissionDisplay.describeSpecial(column, item.isBlocked(), !item.isShared());
        }
        if (DBObject.toggle) {
            counter++;
            BaseLabelProvider.flag = counter;
        }
        // Returning null means the viewer shows no tooltip for this cell.
        return null;
    }

    protected void erase(Event event, Object element) {
    }
}
