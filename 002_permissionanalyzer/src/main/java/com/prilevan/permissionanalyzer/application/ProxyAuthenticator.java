/*
 * Supplies one fixed proxy username and password to Java's networking when authentication is
 * requested.
 */
package com.prilevan.permissionanalyzer.application;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

class ProxyAuthenticator extends Authenticator {
	private final String proxyUsername;
	private final String proxyPassword;

	ProxyAuthenticator(String proxyUsername, String proxyPassword) {
		super();
		this.proxyUsername = proxyUsername;
		this.proxyPassword = proxyPassword;
	}

	@Override
	protected PasswordAuthentication getPasswordAuthentication() {
		// Answers only proxy challenges; returning null for server challenges keeps the proxy
		// login from being sent to hosts.
		if (getRequestorType() != RequestorType.PROXY) {
			return null;
		}
		return new PasswordAuthentication(proxyUsername, proxyPassword.toCharArray());
	}
}
