/*
 * Builds directory containers in memory. Listing returns five containers and searching returns
 * ten, each with a name and path made from a fixed label plus the loop index. The alternate search
 * delegates to the regular search. Labels are produced when the class loads, by XORing character
 * arrays against a five-character key.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.AnalysisState;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.ScanView;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stub implementation for {@link LdapDirectory} returning generated containers.
 * 
 */
public final class LdapDirectoryImpl implements LdapDirectory {
	LDAPConnection connection = null;
	
	/**
	 * Indices 0 and 1 feed listing, 2 is printed as status, and 3 and 4 feed searching.
	 */
	private static final String[] labels = { //$NON-NLS-1$	
		decodeString(decodeChars("")), decodeString(decodeChars("")), //$NON-NLS-1$ //$NON-NLS-2$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")), //$NON-NLS-1$
		decodeString(decodeChars("")) //$NON-NLS-1$
	};
	
	@Override
	public void printStatus() {
		System.out.println(labels[2]);
	}
	
	
	@Override
	public List<LdapContainer> listContainers() throws LDAPException {
		final List<LdapContainer> containers = new ArrayList<LdapContainer>();
		// For i from 0 to 4, container i gets name labels[0]+i and path labels[1]+i.
		for (int i = 0; i < 5; i++) {
			final LdapContainer container = new LdapContainer();
			container.setName(labels[0] + i);
			container.setPath(labels[1] + i); 
			containers.add(container);
		}
		
		return containers;
	}
	
	@Override
	public List<LdapContainer> searchContainers(String id) throws LDAPSearchException {
		final List<LdapContainer> originalSearchResults = new ArrayList<LdapContainer>();

		for (int i = 0; i < 10; i++) {
			final LdapContainer container = new LdapContainer();
			container.setName(labels[4] + i);
			// The path starts with the caller's id, so a null id yields the text "null" through
			// string concatenation.
			container.setPath(id + labels[3] + i);
			originalSearchResults.add(container);
		}
		
		return originalSearchResults;
	}
	
	@Override
	public List<LdapContainer> searchContainersAlt(String id) throws LDAPException {
		// Returns the same ten generated containers as searchContainers.
		return searchContainers(id);
	}

	@Override
	public void connect(ScanSettings profile) throws LDAPException,
			GeneralSecurityException {

	}

	@Override
	public void bind(AnalysisState state) throws LDAPException,
			GeneralSecurityException {

	}
	
	@Override
	public void applyStatus(List<AnalysisState> states, ScanView view) {
	}
	
	/**
	 * Only a one-character input is changed here, XORed with key[4]; decodeString then XORs it
	 * again with key[0].
	 */
	private static char[] decodeChars(String original) {
		char[] key = new char[] { 'E', 0x1D, '^', 'N', 'O'};
		char[] data = original.toCharArray();
		if (data.length == 1) {
			data[0] = (char) (data[0] ^ key[key.length - 1]);
		}
		return data;
	}

	/**
	 * Changes the array in place, XORing character i with key[i % 5], and interns the result so
	 * equal labels share one instance.
	 */
	private static String decodeString(char[] encoded) {
		char[] key = new char[] { 'E', 0x1D, '^', 'N', 'O'};
		int mod = key.length;
		for (int i = 0, e = encoded.length; i < e; i++) {
			encoded[i] = (char) (encoded[i] ^ key[i % mod]);
		}
		return new String(encoded).intern();
	}

}
