/*
 * Opens an AclDetailsDialog over the group panel's filter viewer when the add-member control is
 * selected. The filter type and the condition flags passed to it are chosen from the panel's
 * current mode, and any adding of filters happens inside that dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddMemberFilterListener extends SelectionAdapter {
	
	final GroupFilterPanel panel;

	AddMemberFilterListener(GroupFilterPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean disableExceptTableCondition = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		// True in the two PARTICULAR_GROUP_MEMBERS modes, which select MEMBER_GROUP_ID; every
		// other mode selects MEMBER_ID.
		boolean filterType = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS);
		AclDetailsDialog dialog = new AclDetailsDialog(
				Display.getCurrent().getActiveShell(), panel.filterViewer, 
				filterType ? Filter.FilterType.MEMBER_GROUP_ID : Filter.FilterType.MEMBER_ID,
				filterType, disableExceptTableCondition, !disableExceptTableCondition);
		dialog.open();
	}
	
}
