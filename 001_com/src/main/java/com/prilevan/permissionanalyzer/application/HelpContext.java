package com.prilevan.permissionanalyzer.application;

/**
 * Hints a ConfirmDialog can show; the settings remember per hint whether it is still shown.
 */
public enum HelpContext {
	APPLY_FILTER_BUTTON,
	OPEN_SCAN_VIEW,
	CONFIGURE_LDAP_CONNECTION
}
