package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the member search dialog that adds the chosen users (or groups, in the group member modes) as member filters
 * to the table of a {@link MemberFilterPanel}; which of its include/exclude buttons it offers follows the mode.
 */
class UserSearchListener extends SelectionAdapter {

	final MemberFilterPanel panel;

	UserSearchListener(MemberFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean noParticular = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		boolean groups = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.ONLY_PARTICULAR_GROUP_MEMBERS);
		new AclDetailsDialog(Display.getCurrent().getActiveShell(), panel.viewer,
				groups ? Filter.FilterType.MEMBER_GROUP_ID : Filter.FilterType.MEMBER_ID, groups, noParticular, !noParticular).open();
	}
}
