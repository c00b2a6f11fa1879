package com.prilevan.permissionanalyzer.application.util;

/**
 * What a query of the {@link FilterStore} lists.
 */
public enum QueryType {
	/** the scanned files and folders */
	FILE,
	/** the members */
	MEMBER,
	/** the access entries */
	ACL_ITEM,
	/** the number of members */
	MEMBER_COUNT,
	/** the members of groups */
	GROUP_MEMBERS,
	/** the members with access entries in the scanned tree */
	MEMBERS_IN_FILE_TREE
}
