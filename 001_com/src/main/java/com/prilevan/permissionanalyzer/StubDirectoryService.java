/*
 * Directory service that never contacts a server: connect, addEntry and applyChanges do nothing,
 * and the search methods build fixed lists of containers from the message table and a counter.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public final class StubDirectoryService implements DirectoryService {
	private static final String[] messages = {
			decode(chars("")), // 0
			decode(chars("")), // 1
			decode(chars("")), // 2
			decode(chars("")), // 3
			decode(chars("")), // 4
	};

	LDAPConnection connection = null;

	@Override
	public void applyChanges(List<ScanRule> changes, ScanResultsView socket) {
	}

	@Override
	public void addEntry(ScanRule newEntry) throws LDAPException,
			GeneralSecurityException {

	}

	@Override
	public List<LdapContainer> searchContainersUnder(String basePath)
			throws LDAPException {
		// Delegates to searchContainers, so the base path is used as the user name and the same
		// ten containers come back.
		return searchContainers(basePath);
	}

	@Override
	public List<LdapContainer> searchContainers(String username)
			throws LDAPSearchException {
		// Always returns ten containers numbered 0 to 9. Each name is messages[3] plus the index,
		// and each distinguished name is the argument, messages[2] and the index, so argument "x"
		// at index 4 gives "x" + messages[2] + "4". A null argument starts with "null" through
		// string concatenation.
		List<LdapContainer> ret = new ArrayList<LdapContainer>();

		int matchCount = 10;

		for (int i = 0; i < matchCount; i++) {
			LdapContainer container = new LdapContainer();
			container.setName(messages[3] + i);

			container.setDistinguishedName(username + messages[2] + i);

			ret.add(container);
		}

		return ret;
	}

	@Override
	public List<LdapContainer> listContainers() throws LDAPException {

		// Returns five containers numbered 0 to 4, built only from messages[0] and messages[1]
		// plus the index, with no connection involved.
		List<LdapContainer> ret = new ArrayList<LdapContainer>();

		for (int i = 0; i < 5; i++) {
			LdapContainer container = new LdapContainer();
			container.setName(messages[0] + i);

			container.setDistinguishedName(messages[1] + i);

			ret.add(container);
		}

		return ret;
	}

	@Override
	public void connect(ScanSettings settings) throws LDAPException,
			GeneralSecurityException {

	}

	@Override
	public void disconnect() {

		// Only prints a message to standard output, since there is no connection state to release.
		System.out.println(messages[4]);
	}

	private static char[] chars(String msg) {
		char[] charArray;
		charArray = msg.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 0x1a;
		}

		return charArray;
	}

	/**
	 * Each character is XORed with one of five constants chosen by its index modulo 5, and the
	 * result is interned.
	 */
	private static String decode(char[] charArray) {
		int len = charArray.length;
		for (int i = 0; i < len; i++) {
			switch (i % 5) {
			case 0:
				charArray[i] ^= 0x4c;
				break;
			case 1:
				charArray[i] ^= 0x21;
				break;
			case 2:
				charArray[i] ^= 0x4d;
				break;
			case 3:
				charArray[i] ^= 0x42;
				break;
			default:
				charArray[i] ^= 0x1a;
			}
		}

		return new String(charArray).intern();
	}
}
