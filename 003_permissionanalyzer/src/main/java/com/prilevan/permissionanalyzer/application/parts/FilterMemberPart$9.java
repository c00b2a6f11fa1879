/*
 * Reacts to disabledUsersButton: each toggle sets the owner's dirty flag and forwards
 * getSelection() to setShowDisabledUsers of the member filter obtained with getMemberFilter(true).
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$9 extends SelectionAdapter {
	final FilterMemberPart owner;

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dirtyable.setDirty(true);
		FilterStore.getInstance().getMemberFilter(true).setShowDisabledUsers(owner.disabledUsersButton.getSelection());
	}

	FilterMemberPart$9(FilterMemberPart owner) {
		this.owner = owner;
	}
}
