/*
 * Marks the owner part dirty whenever userButton is toggled, then copies that button's checked
 * state into the shared member filter through setShowUsers, so the filter mirrors the button.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$4 extends SelectionAdapter {
	final FilterMemberPart owner;

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dirtyable.setDirty(true);
		FilterStore.getInstance().getMemberFilter(true).setShowUsers(owner.userButton.getSelection());
	}

	FilterMemberPart$4(FilterMemberPart owner) {
		this.owner = owner;
	}
}
