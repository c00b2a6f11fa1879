package com.prilevan.permissionanalyzer.application;

/**
 * The accounts a directory scan rule reads.
 */
public enum ScanTarget {
	USERS_GROUPS,
	USERS,
	GROUPS
}
