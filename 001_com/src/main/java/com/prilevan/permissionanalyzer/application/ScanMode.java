package com.prilevan.permissionanalyzer.application;

/**
 * Transport security of an LDAP connection profile.
 */
public enum ScanMode {
	PLAIN,
	SSL,
	STARTTLS
}
