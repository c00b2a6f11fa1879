/*
 * Labels the member filter list in MemberPanel: column 0 shows the filter value, and its icon
 * depends on the filter type and on whether the filter includes or excludes. Each type has an
 * include icon and an exclude icon, and some types share icons. ID filters show group or user
 * icons, name filters show the wildcard icon, and LDAP OU and report filters have icons of their
 * own. The type is tested in a fixed order of checks, and the first match returns.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class MemberFilterLabelProvider extends BaseLabelProvider {

    /**
     * Stored at construction and not read by this class.
     */
    final MemberPanel panel;

    MemberFilterLabelProvider(MemberPanel panel) {
        this.panel = panel;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
            case 0:
                final Filter f = (Filter) element;
                // Only MEMBER_ID filters look at isGroup, so one ID filter type can show either a
                // group icon or a user icon.
                if (f.getType().equals(Filter.FilterType.MEMBER_ID)) {
                    if (f.isGroup()) {
                        if (f.isInclude()) {
                            return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
                        } else {
                            return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
                        }
                    } else {
                        if (f.isInclude()) {
                            return ImageCache.getInstance().getImage(ImageKey.INCLUDE_USERS_16X16);
                        } else {
                            return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_USERS_16X16);
                        }
                    }
                }
                // Name-based filters reuse the wildcard icons used by the folder filter list.
                if (f.getType().equals(Filter.FilterType.MEMBER_NAME)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
                    }
                }
                // A group ID filter shows the same icons as a MEMBER_ID filter flagged as a group.
                if (f.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
                    }
                }
                // Group name filters share the wildcard icons with MEMBER_NAME, so the icon alone
                // cannot tell the two apart.
                if (f.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
                    }
                }
                if (f.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_LDAP_OU_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_LDAP_OU_16X16);
                    }
                }
                // Report filters are the last type checked; an unmatched type reaches the break
                // and returns null.
                if (f.getType().equals(Filter.FilterType.MEMBER_REPORT)) {
                    if (f.isInclude()) {
                        return ImageCache.getInstance().getImage(ImageKey.INCLUDE_REPORT_16X16);
                    } else {
                        return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_REPORT_16X16);
                    }
                }
                break;
        }
        return null; // label provider doesn't support this column
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // set the label text for display
        final Filter f = (Filter) element;
        switch (columnIndex) {
            case 0:
                // Only column 0 has text; other columns get an empty string.
                return f.getValue();
            default:
                return ""; // label provider doesn't support this column
        }
    }

}
