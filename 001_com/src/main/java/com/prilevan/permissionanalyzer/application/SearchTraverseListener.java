package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Text;

/**
 * Searches the containers of the LDAP container dialog when Return is pressed
 * in its search text.
 */
class SearchTraverseListener implements TraverseListener {

	final LdapContainerDialog owner;
	private final Text searchText;

	SearchTraverseListener(LdapContainerDialog owner, Text searchText) {
		this.owner = owner;
		this.searchText = searchText;
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
		if (e.detail == SWT.TRAVERSE_RETURN) {
			owner.searchContainers(searchText.getText());
		}
	}
}
