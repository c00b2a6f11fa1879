package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Removes the selected member filters from the table of a {@link MemberFilterPanel}.
 */
class ParticularDeleteListener extends SelectionAdapter {

	final MemberFilterPanel panel;

	ParticularDeleteListener(MemberFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FilterDeleteListener.removeSelected(panel.viewer, panel.filters);
	}
}
