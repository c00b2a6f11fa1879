package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

/**
 * Labels the member filters of a {@link MemberFilterPanel}: the filter value, with an include/exclude icon for its
 * kind (user or group id, name wildcard, group name wildcard, LDAP OU).
 */
class ParticularMemberLabelProvider extends FilterLabelProvider {

	ParticularMemberLabelProvider(MemberFilterPanel panel) {
		super(panel);
	}

	@Override
	ImageKey getImageKey(Filter filter) {
		boolean include = filter.isInclude();
		switch (filter.getType()) {
		case MEMBER_ID:
			if (filter.isGroup()) {
				return include ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16;
			}
			return include ? ImageKey.INCLUDE_USERS_16X16 : ImageKey.EXCLUDE_USERS_16X16;
		case MEMBER_GROUP_ID:
			return include ? ImageKey.INCLUDE_GROUPS_16X16 : ImageKey.EXCLUDE_GROUPS_16X16;
		case MEMBER_NAME:
		case MEMBER_GROUP_NAME:
			return include ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16;
		case MEMBER_LDAP_OU:
			return include ? ImageKey.INCLUDE_LDAP_OU_16X16 : ImageKey.EXCLUDE_LDAP_OU_16X16;
		default:
			return null;
		}
	}
}
