package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;

class ToggleVisibilityListener extends SelectionAdapter {
	ToggleVisibilityListener(final MemberListDialog dialog) {
		owner = dialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		((GridData)owner.manualPanel.getLayoutData()).exclude = owner.toggleButton.getSelection();
		owner.manualPanel.setVisible(!owner.toggleButton.getSelection());
		((GridData)owner.filterPanel.getLayoutData()).exclude = !owner.toggleButton.getSelection();
		owner.filterPanel.setVisible(owner.toggleButton.getSelection());
		owner.manualPanel.getParent().layout();
	}




	final MemberListDialog owner;
}
