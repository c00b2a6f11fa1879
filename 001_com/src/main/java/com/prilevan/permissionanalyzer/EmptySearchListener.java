/*
 * Search listener whose callbacks do nothing, so entries and references delivered during a search
 * are dropped as they arrive.
 */
package com.prilevan.permissionanalyzer;

import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchResultListener;
import com.unboundid.ldap.sdk.SearchResultReference;

public class EmptySearchListener implements SearchResultListener {

	public EmptySearchListener() {
		super();
	}

	public void searchEntryReturned(SearchResultEntry entry) {

	}

	public void searchReferenceReturned(SearchResultReference ref) {

	}

}
