/*
 * Paints one permission cell by hand for a single permission bit. paint turns the row element into
 * an AclItem in one of three ways: from a FileInfo's effective permissions, from a Member's
 * effective permissions when members are included, or by casting the element itself. It then picks
 * a gradient pair from ColorManager, fills a 30x22 area, may cover that area with the plain
 * background, and draws the bit's icon when the item holds the bit. getToolTipText finds the item
 * the same way and asks PermissionUtil for the label. RuntimeFlags.mode is static state that the
 * column label providers also read; DBObject.counter is raised in paint and tested in
 * getToolTipText.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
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

public class AclOwnerDrawLabelProvider extends OwnerDrawLabelProvider {
    
    /**
     * permissionBit is the key for getAclItems() and also the bit tested by
     * PermissionLookup.hasBit. drawBackground turns on the plain fill. includeMembers decides
     * whether Member rows are painted at all.
     */
    public AclOwnerDrawLabelProvider(final Integer permissionBit, final boolean drawBackground,
            final boolean includeMembers) {
        this.permissionBit = permissionBit;
        this.drawBackground = drawBackground;
        this.includeMembers = includeMembers;
    }

    @Override
    protected void paint(final Event event, final Object element) {
        final int flag = RuntimeFlags.mode;
        AclItem aclItem = null;

        if (element instanceof FileInfo) {
            final FileInfo file = (FileInfo) element;
            final EffectivePermissions effectivePermissions = file.getPermissions();

            if (effectivePermissions != null) {
                // get(permissionBit) gives null when the file has no entry for this bit, and then
                // nothing is painted.
                aclItem = effectivePermissions.getAclItems().get(permissionBit);
            }
        } else if (element instanceof Member) {
            final Member member = (Member) element;
            final EffectivePermissions effectivePermissions = member.getEffectivePermissions();

            // A Member row with no effective permissions, or any Member row when includeMembers is
            // false, returns before drawing, so the cell keeps what the table drew.
            if (effectivePermissions != null && includeMembers) {
                aclItem = effectivePermissions.getAclItems().get(permissionBit);
            } else {
                return;
            }
        } else {
            // Any other element is cast directly; an element that is not an AclItem throws
            // ClassCastException here.
            aclItem = (AclItem) element;
        }

        if (aclItem != null) {
            Color color = null;
            Color endColor = null;
            // This one result decides both the allow colors and whether the icon is drawn.
            final boolean hasPermission = PermissionLookup.hasBit(aclItem.getDomainId(), permissionBit);

            // This branch applies only to AclItem rows whose resolveMember(false) is null;
            // FileInfo and Member rows never take it. Both ends get the same disabled color, so
            // the fill is flat.
            if (aclItem.resolveMember(false) == null && element instanceof AclItem) {
                color = ColorManager.getInstance().getColor(ColorKey.DISABLED_ROW);
                endColor = ColorManager.getInstance().getColor(ColorKey.DISABLED_ROW);
            } else if (hasPermission && !aclItem.isShared() || aclItem.isBlocked()) {
                // A non-blocked item gets here only through hasPermission && !shared, which makes
                // it an explicit allow. Blocked and not shared gives explicit deny; blocked and
                // shared gives the plain deny pair.
                if (!aclItem.isBlocked()) {
                    color = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_ALLOW_START);
                    endColor = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_ALLOW_END);
                } else if (aclItem.isBlocked() && !aclItem.isShared()) {
                    color = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_DENY_START);
                    endColor = ColorManager.getInstance().getColor(ColorKey.EXPLICIT_PERMISSION_DENY_END);
                } else if (aclItem.isBlocked() && aclItem.isShared()) {
                    color = ColorManager.getInstance().getColor(ColorKey.PERMISSION_DENY_START);
                    endColor = ColorManager.getInstance().getColor(ColorKey.PERMISSION_DENY_END);
                }
            }

            if (color != null) {
                event.gc.setForeground(color);
                event.gc.setBackground(endColor);
                // The gradient runs vertically from color (foreground) to endColor (background).
                // It is a fixed 30x22 box from the cell's top-left corner, whatever the real cell
                // size.
                event.gc.fillGradientRectangle(event.getBounds().x, event.getBounds().y, 30, 22, true);
                if (flag != 0) {
                    DBObject.counter++;
                }
            }

            // the plain background is drawn when no gradient was painted, or always while the flag is set
            if ((color == null || flag != 0) && drawBackground) {
                event.gc.setBackground(ColorManager.getInstance().getColor(ColorKey.ACE_BACKGROUND_COLOR));
                event.gc.fillRectangle(event.getBounds().x, event.getBounds().y, 30, 22);
            }

            if (hasPermission) {
                // The blocked state is passed so the icon can differ for deny and allow. The icon
                // is drawn 2 px in from the left edge.
                final Image image = PermissionUtil.specialIcon(permissionBit, aclItem.isBlocked(), false);
                event.gc.drawImage(image, event.getBounds().x + 2, event.getBounds().y);
            }
        }
    }

    /**
     * This empty override takes the place of the base class's erase step, so nothing is done to
     * the cell before paint.
     */
    @Override
    protected void erase(final Event event, final Object element) {
    }

    /**
     * Left empty, so the event's width and height stay as the table set them.
     */
    @Override
    protected void measure(final Event event, final Object element) {
    }

    @Override
    public String getToolTipText(final Object element) {
        int flag = RuntimeFlags.mode;
        AclItem aclItem;

        if (element instanceof FileInfo) {
            final EffectivePermissions effectivePermissions = ((FileInfo) element).getPermissions();
            aclItem = effectivePermissions != null ? effectivePermissions.getAclItems().get(permissionBit) : null;
            if (flag != 0) {
                aclItem = (AclItem) element;
            }
        } else if (element instanceof Member) {
            final Member member = (Member) element;
            final EffectivePermissions effectivePermissions = member.getEffectivePermissions();

            // A Member with no effective permissions gets no tooltip. Unlike paint, this method
            // does not look at includeMembers.
            if (effectivePermissions == null) {
                return null;
            } else {
                aclItem = effectivePermissions.getAclItems().get(permissionBit);
            }
            if (flag != 0) {
                aclItem = (AclItem) element;
            }
        } else {
            aclItem = (AclItem) element;
        }

        // A tooltip is given only for items holding the bit. The third argument, !isShared,
        // carries the same explicit-versus-shared split that drives the colors.
        if (aclItem != null && PermissionLookup.hasBit(aclItem.getDomainId(), permissionBit)) {
            return PermissionUtil.specialLabel(permissionBit, aclItem.isBlocked(),
                    !aclItem.isShared());
        }
        
        // Reached only when no label was returned. Once paint has counted gradients under the
        // flag, each such request raises RuntimeFlags.mode by one.
        if (DBObject.counter != 0) {
            flag++;
            RuntimeFlags.mode = flag;
        }

        return null;
    }

    private Integer permissionBit;
    private boolean drawBackground;
    private boolean includeMembers;
}
