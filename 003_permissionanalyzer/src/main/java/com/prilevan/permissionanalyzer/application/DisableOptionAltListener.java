package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class DisableOptionAltListener extends SelectionAdapter {
	DisableOptionAltListener(MemberListDialog memberListDialog) {
		owner = memberListDialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		MemberListDialog.setAllChecked(owner, false);
	}


	final MemberListDialog owner;
}
