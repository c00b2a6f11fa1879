/*
 * Contract for directory access: connect with a scan profile, browse containers from the roots
 * down by distinguished name, record report entries, process them while reporting to a listener,
 * and disconnect.
 */
package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.ReportEntry;
import com.prilevan.permissionanalyzer.application.ScanEventListener;
import com.prilevan.permissionanalyzer.application.ScanProfile;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.security.GeneralSecurityException;
import java.util.List;

public interface LdapClient {

	public abstract void connect(ScanProfile profile)
			throws LDAPException, GeneralSecurityException;

	public abstract void disconnect();

	public abstract List<LdapContainer> getRootContainers() throws LDAPException;

	/**
	 * Implementations may return the same list as getChildContainers, as DummyLdapClient does.
	 */
	public abstract List<LdapContainer> searchContainers(String distinguishedName) throws LDAPException;

	public abstract List<LdapContainer> getChildContainers(String distinguishedName)
			throws LDAPException;

	public abstract void addEntry(ReportEntry objectSecuritySettings)
			throws LDAPException, GeneralSecurityException;
	
	/**
	 * Receives the collected entries and a listener for scan status.
	 */
	public abstract void processEntries(final List<ReportEntry> relevantForestSettings, final ScanEventListener scanEventListener);

}
