package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Opens the LDAP OU dialog that adds the chosen OUs as member filters to the table of a {@link MemberFilterPanel};
 * which of its include/exclude buttons it offers follows the mode.
 */
class OuSearchListener extends SelectionAdapter {

	final MemberFilterPanel panel;

	OuSearchListener(MemberFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		boolean noParticular = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		new OuSearchDialog(Display.getCurrent().getActiveShell(), panel.viewer, true, null, noParticular, !noParticular).open();
	}
}
