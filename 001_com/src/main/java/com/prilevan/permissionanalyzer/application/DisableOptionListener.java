/*
 * Clears the selection of every option in the owning ACL details dialog by calling
 * setAllSelected(false) each time the attached widget is selected.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOptionListener extends SelectionAdapter {

	final AclDetailsDialog owner;
	
	DisableOptionListener(AclDetailsDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.setAllSelected(false);
	}
}
