/*
 * A selection on groupMembershipButton marks the owner dirty first and then hands the button's
 * current checked state to setShowMembership on the member filter from FilterStore.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$8 extends SelectionAdapter {
	final FilterMemberPart owner;

	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.dirtyable.setDirty(true);
		FilterStore.getInstance().getMemberFilter(true).setShowMembership(owner.groupMembershipButton.getSelection());
	}

	FilterMemberPart$8(FilterMemberPart owner) {
		this.owner = owner;
	}
}
