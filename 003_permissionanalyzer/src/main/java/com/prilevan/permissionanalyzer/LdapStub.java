/*
 * Implements DirectoryService without contacting any server. connect, authenticate and
 * handleResults do nothing. The listing methods fabricate containers whose names and DNs are fixed
 * strings followed by a loop index. findContainers forwards to searchContainers, so both return
 * the same ten entries, and no method depends on another having been called first. The fixed
 * strings come from a position-keyed XOR decoding run once when the class loads.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.PolicyEntry;
import com.prilevan.permissionanalyzer.application.RuleEntry;
import com.prilevan.permissionanalyzer.application.LogListener;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPSearchException;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

public final class LdapStub implements DirectoryService {
	/**
	 * Connection placeholder; this stub never opens it.
	 * 
	 * 
	 */
	LDAPConnection connection = null;
	
	@Override
	public void printStatus() {
		// Writes to standard output rather than to a logger.
		System.out.println(messages[2]);
	}

	@Override
	public List<LdapContainer> listRootContainers() throws LDAPException {
		List<LdapContainer> containers = new ArrayList<LdapContainer>();
		// Always builds exactly five containers with indices 0 to 4, so every name and DN ends in
		// a digit from 0 to 4.
		for (int i = 0; i < 5; i++) {
			LdapContainer container = new LdapContainer();
			// A few basic base objects
			container.setName(new StringBuilder(messages[3]).append(i).toString());
			container.setDn(new StringBuilder(messages[4]).append(i).toString());
			containers.add(container);
		}
		return containers;
	}

	@Override
	public List<LdapContainer> searchContainers(String containerName)
			throws LDAPSearchException {
		List<LdapContainer> containers = new ArrayList<LdapContainer>();
		// Creates a few placeholder containers below the searched name
		for (int i = 0; i < 10; i++) {
			LdapContainer container = new LdapContainer();
			container.setName(new StringBuilder(messages[0]).append(i).toString());
			// String.valueOf turns a null containerName into the text "null" instead of throwing,
			// so a null search still yields ten entries.
			container.setDn(new StringBuilder(String.valueOf(containerName)).append(messages[1]).append(i).toString());
			containers.add(container);
		}
		return containers;
	}

	@Override
	public List<LdapContainer> findContainers(String containerName) throws LDAPException {
		// Returns the same list as searchContainers; LDAPSearchException is a subclass of
		// LDAPException, so the declared type only widens.
		return this.searchContainers(containerName);
	}

	@Override
	public void connect(PolicyEntry entry) throws LDAPException,
			GeneralSecurityException {
		// This is a stub, so just return
		return;
	}

	/**
	 * Accepts any entry, including null, and does nothing.
	 */
	@Override
	public void authenticate(RuleEntry entry) throws LDAPException,
			GeneralSecurityException {
		return;
		
	}

	/**
	 * Neither the entries nor the listener are read, so a null value for either is harmless.
	 */
	@Override
	public void handleResults(List<RuleEntry> entries, LogListener statusListener) {
		return;
		
	}
	
	private static final String[] messages = {
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars("")),
    	decodeString(toXorChars(""))
    };
    private static char[] toXorChars(java.lang.String base) {
    	char[] chars = base.toCharArray();
    	// A one-char string is XORed here with 63 and then again with 4 in decodeString, since its
    	// only char sits at index 0.
    	if (chars.length == 1) chars[0] ^= 63; //single-character strings get an extra xor
    	return chars;
    }
    private static java.lang.String decodeString(char[] chars) {
    	int length = chars.length, i = 0;
    	while (length > i) {
    		char c = chars[i];
    		// The five keys cycle by position. For example, index 6 gives 6 % 5 = 1, so key 114.
    		switch (i % 5) {
    		case 0:
    			c = (char) (c ^ 4);
    			break;
    		case 1:
    			c = (char) (c ^ 114);
    			break;
    		case 2:
    			c = (char) (c ^ 20);
    			break;
    		case 3:
    			c = (char) (c ^ 28);
    			break;
    		default:
    			c = (char) (c ^ 63);
    			break;
    		}
    		chars[i++] = c;
    	}
    	// Interning returns the canonical pooled instance for equal text.
    	return new java.lang.String(chars).intern();
    }
    }
