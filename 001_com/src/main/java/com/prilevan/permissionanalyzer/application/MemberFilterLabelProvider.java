/*
 * Supplies the text and icon for each member filter row in a GroupFilterPanel table. Column 0
 * shows the filter value; its icon depends first on the filter type, then for member IDs on
 * whether the member is a group, and finally on include versus exclude. Other columns are blank.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class MemberFilterLabelProvider extends BaseLabelProvider {

	MemberFilterLabelProvider(GroupFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// Only Filter elements are expected; anything else fails the cast.
		Filter filter = (Filter) element;
		switch (columnIndex) {
			case 0:
				return filter.getValue();
			default:
				return "";
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			Filter filter = (Filter) element;
			// A MEMBER_ID filter is the only type where isGroup matters: a group ID gets the
			// groups icon and a user ID the users icon, so an excluded user ID shows
			// EXCLUDE_USERS_16X16.
			if (filter.getType().equals(Filter.FilterType.MEMBER_ID)) {
				if (filter.isGroup()) {
					if (filter.isInclude()) {
						return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
					} else {
						return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
					}
				} else {
					if (filter.isInclude()) {
						return ImageCache.getInstance().getImage(ImageKey.INCLUDE_USERS_16X16);
					} else {
						return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_USERS_16X16);
					}
				}
			} else if (filter.getType().equals(Filter.FilterType.MEMBER_NAME)) {
				if (filter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
				}
			} else if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
				if (filter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
				}
			} else if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) {
				if (filter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
				}

			} else if (filter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
				if (filter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_LDAP_OU_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_LDAP_OU_16X16);
				}
			}
		}
		// Any filter type not handled above, and every column after 0, gets no icon.
		return null;
	}

	final GroupFilterPanel panel;
}
