/*
 * Passes the current content of the given search field to the LDAP container dialog's
 * searchContainers on each selection. The text is read at click time, so edits made after
 * construction are used.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

@SuppressWarnings("unchecked")
class SearchTextListener extends SelectionAdapter {

	final LdapContainerDialog owner;
	private final Text searchText;
	
	SearchTextListener(LdapContainerDialog owner, Text searchText) {
		this.owner = owner;
		this.searchText = searchText;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.searchContainers(searchText.getText());	
	}
}
