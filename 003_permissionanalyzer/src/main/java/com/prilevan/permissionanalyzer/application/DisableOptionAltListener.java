/*
 * Clears the selection state of the owning ACL details dialog by calling setAllSelected(false) on
 * it whenever its control is selected.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOptionAltListener extends SelectionAdapter {
	DisableOptionAltListener(AclDetailsDialog memberListDialog) {
		owner = memberListDialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		owner.setAllSelected(false);
	}


	final AclDetailsDialog owner;
}
