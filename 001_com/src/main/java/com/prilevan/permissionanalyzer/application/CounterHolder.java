package com.prilevan.permissionanalyzer.application;

/**
 * Which members a policy (the first page of the policy wizard, {@link PermissionScopePanel}) looks at; the pages
 * after it adapt to this choice.
 */
enum CounterHolder {
	ONLY_PARTICULAR_GROUP_MEMBERS, NO_PARTICULAR_GROUP_MEMBERS, ONLY_PARTICULAR_MEMBERS, NO_PARTICULAR_MEMBERS,
	NO_EXPLICIT_USER_PERMISSIONS;

	static int counter;

	static int flag;
}
