package com.prilevan.permissionanalyzer;

import com.prilevan.permissionanalyzer.application.AnalysisState;
import com.prilevan.permissionanalyzer.application.ScanSettings;
import com.prilevan.permissionanalyzer.application.ScanView;
import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.unboundid.ldap.sdk.LDAPException;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Interface for providers of LDAP connections.
 * 
 */
public interface LdapDirectory {
	/**
	 * Connects with data from specified profile.
	 * 
	 * @param profile
	 *            Profile with data for connection.
	 * @throws LDAPException
	 *             if error occurred in the LDAP library when working with LDAP connection.
	 * @throws GeneralSecurityException
	 *             if security error occurred in the JRE library when working with LDAP directory.
	 */
	void connect(ScanSettings profile) throws LDAPException,
			GeneralSecurityException;
	/**
	 * Print the status.
	 */
	void printStatus();

	/**
	 * Lists LDAP containers.
	 * 
	 * @return the list of LDAP containers.
	 * @throws LDAPException
	 *             if error occurred in the LDAP library when working with LDAP connection.
	 */
	List<LdapContainer> listContainers() throws LDAPException;

	/**
	 * Searches for LDAP containers for the specified id.
	 * 
	 * @param id
	 *            Id of the search container.
	 * @return the list of found LDAP containers.
	 * @throws LDAPException
	 *             if error occurred in the LDAP library when working with LDAP connection.
	 */
	List<LdapContainer> searchContainers(String id) throws LDAPException;

	List<LdapContainer> searchContainersAlt(String id) throws LDAPException;

	/**
	 * Binds with specified analysis state.
	 * 
	 * @param state
	 *            Analysis state to bind.
	 * @throws LDAPException
	 *             if error occurred in the LDAP library when working with LDAP connection.
	 * @throws GeneralSecurityException
	 *             if security error occurred in the JRE library when working with LDAP directory.
	 */
	void bind(AnalysisState state) throws LDAPException,
			GeneralSecurityException;

	/**
	 * Applies the given analysis states, reporting to the given view.
	 * 
	 * @param companies
	 *            The analysis states.
	 * @param view
	 *            The view to report to.
	 */
	void applyStatus(List<AnalysisState> companies, ScanView view);
}
