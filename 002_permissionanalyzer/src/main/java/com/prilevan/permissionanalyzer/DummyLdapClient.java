package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.application.ScanProfile;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public final class DummyLdapClient implements LdapClient {
	/**
	 * Stays null, since no method in this class assigns it.
	 */
	LDAPConnection connection = null;

	private static final String[] labels = { /* 0 */decodeKeyed(stringToKeyChars("")), /* 1 */
			decodeKeyed(stringToKeyChars("")), /* 2 */decodeKeyed(stringToKeyChars("")),
			/* 3 */decodeKeyed(stringToKeyChars("")), /* 4 */decodeKeyed(stringToKeyChars("")),

	};

	@Override
	public void disconnect() {
		System.out.println(labels[4]);
	}

	@Override
	public List<LdapContainer> getRootContainers() throws LDAPException {
			List<LdapContainer> children = new ArrayList<LdapContainer>();
			// Index j is appended to both name and distinguished name, so j=3 gives the labels
			// with suffix 3 and the five roots stay distinct.
			for (int j = 0; j < 5; j++) {
				LdapContainer container = new LdapContainer();
				container.setName(labels[1]+j);
				container.setDistinguishedName(labels[0]+j);
				children.add(container);
			}
			return children;
	}

	@Override
	public List<LdapContainer> searchContainers(String distinguishedName) throws LDAPSearchException {
			List<LdapContainer> children = new ArrayList<LdapContainer>();
			for (int j = 0; j < 10; j++) {
				LdapContainer container = new LdapContainer();
				container.setName(labels[3]+j);
				// A child's distinguished name is the parent's name, a separator label and the
				// index, so names are unique per parent and nest on repeated calls.
				container.setDistinguishedName(distinguishedName+labels[2]+j);
				children.add(container);
			}
			return children;
	}

	@Override
	public List<LdapContainer> getChildContainers(String distinguishedName) throws LDAPException {
		// Children and search results are the same ten containers, built fresh on each call.
		return searchContainers(distinguishedName);
	}

	@Override
	public void connect(ScanProfile profile) throws LDAPException, GeneralSecurityException {
	}

	@Override
	public void addEntry(ReportEntry objectSecuritySettings) throws LDAPException, GeneralSecurityException {
	}

	@Override
	public void processEntries(List<ReportEntry> relevantForestSettings, ScanEventListener scanEventListener) {
	}

	private static char[] stringToKeyChars(String s) {
		char[] charArray = s.toCharArray();
		if (charArray.length == 1)
			charArray[0] = (char) (charArray[0] ^ '`');
		return charArray;
	}

	/**
	 * Each char is XORed with one of five key chars, chosen by its index mod 5, and the result is
	 * interned.
	 */
	private static String decodeKeyed(char[] encodedChars) {
		for (int index3 = 0, len = encodedChars.length; index3 < len; index3++) {
			encodedChars[index3] = (char) (encodedChars[index3] ^ switch (index3 % 5) {
			case 1 -> '\016';
			case 2 -> '/';
			case 3 -> '!';
			case 0 -> '\022';
			default -> '`';
			});
		}
		return new String(encodedChars).intern();
	}

}
