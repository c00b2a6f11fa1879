package com.prilevan.permissionanalyzer.application;

/**
 * Bind method of an LDAP connection profile.
 */
public enum AuthMethod {
	SIMPLE,
	DIGESTMD5,
	CRAMMD5,
	GSSAPI
}
