package com.prilevan.permissionanalyzer.application;

import java.net.Authenticator;

/**
 * Renews the state derived from the settings once they are (re)loaded: the credentials the JVM answers a
 * proxy with, taken from the proxy user and password the settings dialog stores.
 */
final class StateCleaner {

	private StateCleaner() {
	}

	static void reset() {
		PermissionSettings settings = PermissionSettings.getInstance();
		String proxyUser = settings.getHost();
		String proxyPassword = settings.getUser();
		if (proxyUser == null || proxyUser.isEmpty()) {
			Authenticator.setDefault(null);
		} else {
			Authenticator.setDefault(new ProxyAuthenticator(proxyUser, proxyPassword == null ? "" : proxyPassword));
		}
	}
}
