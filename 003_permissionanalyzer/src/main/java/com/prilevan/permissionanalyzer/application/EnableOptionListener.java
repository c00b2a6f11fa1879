/*
 * Passes the owning member list dialog and true to MemberListDialog.setAllChecked on every
 * selection; the event details go unused.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableOptionListener extends SelectionAdapter {
	EnableOptionListener(final MemberListDialog dialog) {
		owner = dialog;
	}


	@Override
	public void widgetSelected(SelectionEvent event) {
		MemberListDialog.setAllChecked(owner, true);
	}


	final MemberListDialog owner;
}
