package com.prilevan.permissionanalyzer.application;

/**
 * Views that show an explanation panel; the settings remember per view whether it is still shown.
 */
public enum DataType {
	FILE_TREE,
	ACL_TAB,
	MEMBERS_TAB,
	ALL_MEMBERS_TAB,
	REPORTS,
	POLICIES,
	REPORT_DETAILS
}
