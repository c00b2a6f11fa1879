/*
 * Opens an LdapContainerDialog on the group panel's filter viewer when selected. It passes true
 * and null as fixed arguments, followed by the mode-derived condition flag and its negation.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddMemberGroupFilterListener extends SelectionAdapter {
	
	final GroupFilterPanel panel;

	AddMemberGroupFilterListener(GroupFilterPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// True only in the NO_PARTICULAR_GROUP_MEMBERS and NO_PARTICULAR_MEMBERS modes.
		boolean disableExceptTableCondition = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		LdapContainerDialog dialog = new LdapContainerDialog(
				Display.getCurrent().getActiveShell(), panel.filterViewer, 
				true, null, disableExceptTableCondition, !disableExceptTableCondition);
		dialog.open();
	}
	
}
