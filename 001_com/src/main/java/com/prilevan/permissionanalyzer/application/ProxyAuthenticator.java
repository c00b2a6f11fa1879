/*
 * Answers only proxy authentication requests, with the stored username and password. A request of
 * any other requestor type gets null and so receives no credentials.
 */
package com.prilevan.permissionanalyzer.application;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class ProxyAuthenticator extends Authenticator {

	private final String proxyUsername;

	private final String proxyPassword;

	ProxyAuthenticator(String username, String password) {
		proxyUsername = username;
		proxyPassword = password;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		// Builds a new char array from the password string for each request.
		return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
	}
}
