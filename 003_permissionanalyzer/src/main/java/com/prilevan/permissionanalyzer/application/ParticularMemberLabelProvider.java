package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

/**
 * Labels the member filters of a {@link MemberFilterPanel}: the filter value, with an include/exclude icon for its
 * kind (user or group id, name wildcard, group name wildcard, LDAP OU).
 */
class ParticularMemberLabelProvider extends BaseLabelProvider {

	final MemberFilterPanel panel;

	ParticularMemberLabelProvider(MemberFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		return columnIndex == 0 ? ((Filter) element).getValue() : "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex != 0) {
			return null;
		}
		Filter filter = (Filter) element;
		boolean include = filter.isInclude();
		ImageKey key = null;
		switch (filter.getType()) {
		case MEMBER_ID:
			if (filter.isGroup()) {
				key = include ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16;
			} else {
				key = include ? ImageKey.INCLUDE_USERS_16X16 : ImageKey.EXCLUDE_USERS_16X16;
			}
			break;
		case MEMBER_GROUP_ID:
			key = include ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16;
			break;
		case MEMBER_NAME:
		case MEMBER_GROUP_NAME:
			key = include ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16;
			break;
		case MEMBER_LDAP_OU:
			key = include ? ImageKey.INCLUDE_LDAP_OU_16X16 : ImageKey.EXCLUDE_LDAP_OU_16X16;
			break;
		default:
			break;
		}
		return key == null ? null : ImageCache.getInstance().getImage(key);
	}
}
