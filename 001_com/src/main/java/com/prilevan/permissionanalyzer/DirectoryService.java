/*
 * Contract for a directory backend: connect with scan settings, look up containers by user, under
 * a base path or all at once, add an entry or apply rule changes while reporting to a results
 * view, and disconnect. ConnectionHelper creates the LDAP implementation, and StubDirectoryService
 * answers with fixed data.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ScanResultsView;
import com.prilevan.permissionanalyzer.application.ScanRule;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.security.GeneralSecurityException;
import java.util.List;

public interface DirectoryService {
	public abstract void applyChanges(List<ScanRule> changes,
			ScanResultsView socket);

	public abstract void addEntry(ScanRule newEntry) throws LDAPException,
			GeneralSecurityException;

	public abstract List<LdapContainer> searchContainersUnder(String basePath)
			throws LDAPException;

	public abstract List<LdapContainer> searchContainers(String username)
			throws LDAPException;

	public abstract List<LdapContainer> listContainers() throws LDAPException;

	/**
	 * ConnectionHelper.tryConnect catches whatever this throws and reports it to the user.
	 */
	public abstract void connect(ScanSettings settings) throws LDAPException,
			GeneralSecurityException;

	public abstract void disconnect();
}
