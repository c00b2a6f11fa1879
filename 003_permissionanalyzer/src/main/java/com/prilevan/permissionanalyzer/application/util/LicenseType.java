package com.prilevan.permissionanalyzer.application.util;

/**
 * Editions of the program; LicenseManager.getEdition() tells which one runs.
 */
public enum LicenseType {
	TRIAL,
	BASIC,
	STANDARD,
	ADVANCED,
	ENTERPRISE,
	CONSULTANT,
	SCAN_AGENT
}
