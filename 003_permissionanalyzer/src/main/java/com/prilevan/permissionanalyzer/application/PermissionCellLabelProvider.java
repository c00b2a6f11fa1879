/*
 * Owner-draws one permission column of a table. For each row it finds the AclItem for the column's
 * permission mask and paints a 30 by 22 gradient whose colours depend on the item's resolvability
 * and its blocked and shared flags. It draws an icon when the item's domain holds the permission.
 * Rows may be FileInfo or Member objects, read through their EffectivePermissions, or AclItem
 * objects used directly. Painting and tool tips read and change the static toggleState and counter
 * fields on DBObject, so one cell's outcome can affect later cells.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.DBObject;
import com.prilevan.permissionanalyzer.data.EffectivePermissions;
import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.data.Member;
import com.prilevan.permissionanalyzer.data.PermissionLookup;

import org.eclipse.jface.viewers.OwnerDrawLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;

public class PermissionCellLabelProvider extends OwnerDrawLabelProvider {
    /**
     * Serves both as the key into the AclItem map and as the permission queried in
     * PermissionLookup.
     */
    private Integer permissionMask;
    /**
     * When true, the ACE background colour is filled in behind the cell.
     */
    private boolean drawBackground;
    /**
     * When false, Member rows draw nothing at all.
     */
    private boolean showMemberPermissions;

    public PermissionCellLabelProvider(Integer permissionMask, boolean drawBackground, boolean showMemberPermissions) {
        this.permissionMask = permissionMask;
        this.drawBackground = drawBackground;
        this.showMemberPermissions = showMemberPermissions;
    }

    @Override
    protected void measure(Event event, Object element) {
    }

    @Override
    protected void paint(Event event, Object element) {
        // Read once at the start, so one paint works against a single toggle value.
        boolean toggle = DBObject.toggleState;
        AclItem aclItem = null;

        // A FileInfo without permissions leaves aclItem null, so nothing is drawn for it. A Member
        // instead returns early when it has no permissions or member permissions are hidden.
        if(element instanceof FileInfo) {
            EffectivePermissions permissions = ((FileInfo) element).getPermissions();
            if(permissions != null) {
                aclItem = permissions.getAclItems().get(permissionMask);
            }
        } else if(element instanceof Member) {
            EffectivePermissions permissions = ((Member) element).getPermissions();
            if (permissions == null || !this.showMemberPermissions) {
                return;
            }
            aclItem = permissions.getAclItems().get(permissionMask);
        } else {
            // Any other element is treated as an AclItem; anything else raises ClassCastException.
            aclItem = (AclItem) element;
        }
        if(aclItem != null) {
            Color start = null;
            Color end = null;

            boolean hasPerm = PermissionLookup.hasPermission(aclItem.getDomainId(), permissionMask);
            // An AclItem row whose member cannot be resolved gets the disabled colour whatever its
            // flags; FileInfo and Member rows skip this check.
            if((aclItem.resolveMember(false) == null) && (element instanceof AclItem)) {
                start = ColorManager.getInstance().getColor(ColorKey.DISABLED_ROW);
                end = ColorManager.getInstance().getColor(ColorKey.DISABLED_ROW);
            } else if ((hasPerm && !aclItem.isShared()) || aclItem.isBlocked()) {
                if (!aclItem.isBlocked()) {
                    start = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_ALLOW_START);
                    end = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_ALLOW_END);
                } else if (aclItem.isBlocked() && !aclItem.isShared()) {
                    start = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_DENY_START);
                    end = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_DENY_END);
                } else if (aclItem.isBlocked() && aclItem.isShared()) {
                    start = ColorManager.getInstance().getColor(ColorKey.PERMISSION_DENY_START);
                    end = ColorManager.getInstance().getColor(ColorKey.PERMISSION_DENY_END);
                }
            }

            if (start != null) {
                event.gc.setForeground(start);
                event.gc.setBackground(end);
                // The final true makes the gradient vertical, and the 30 by 22 size is fixed
                // rather than taken from the cell bounds.
                event.gc.fillGradientRectangle(event.getBounds().x, event.getBounds().y, 30, 22, true);
                // Only while toggle is set does each painted gradient raise DBObject.counter,
                // which getToolTipText checks later.
                if (toggle) {
                    int i = DBObject.counter;
                    DBObject.counter = ++i;
                }
            }
            // the plain background is only drawn where no gradient was painted
            if ((start == null || toggle) && drawBackground) {
                event.gc.setBackground(ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR));
                event.gc.fillRectangle(event.getBounds().x, event.getBounds().y, 30, 22);
            }
            // The icon is drawn two pixels in from the left edge whether or not a gradient was
            // painted; specialIcon picks it by mask and blocked flag.
            if(hasPerm) {
                Image image = PermissionDisplay.specialIcon(permissionMask, aclItem.isBlocked(), false);
                event.gc.drawImage(image, event.getBounds().x + 2, event.getBounds().y);
            }
        }
    }

    @Override
    public String getToolTipText(Object element) {
        // Read before the lookup, because the method may invert the stored value at its end.
        boolean toggle = DBObject.toggleState;
        AclItem aclItem = null;
        // The labelled block lets the FileInfo branch keep its looked-up item and skip the later
        // Member and AclItem handling when toggle is false.
        lookup: {
            if (element instanceof FileInfo) {
                EffectivePermissions permissions = ((FileInfo) element).getPermissions();
                aclItem = permissions != null ? permissions.getAclItems().get(permissionMask) : null;
                if (!toggle) {
                    break lookup;
                }
            }
            if (element instanceof Member) {
                EffectivePermissions permissions = ((Member) element).getPermissions();
                // A Member without permissions gets no tool tip and also skips the toggle update
                // at the end.
                if (permissions == null) {
                    return null;
                }
                aclItem = permissions.getAclItems().get(permissionMask);
                if (toggle) {
                    aclItem = (AclItem) element;
                }
            } else {
                aclItem = (AclItem) element;
            }
        }
        // A tool tip appears only when the item's domain holds the column's permission; the third
        // argument is the negated shared flag.
        if (aclItem != null && PermissionLookup.hasPermission(aclItem.getDomainId(), permissionMask)) {
            return PermissionDisplay.describeSpecial(permissionMask, aclItem.isBlocked(), !aclItem.isShared());
        }
        // When there is no tool tip to show and counter is non-zero, the static toggle is
        // inverted, which changes how later paint and tool-tip calls behave.
        if (DBObject.counter != 0) {
            DBObject.toggleState = !toggle;
        }
        return null;
    }

    @Override
    protected void erase(Event event, Object element) {
    }
}
