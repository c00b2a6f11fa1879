package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Controls "include" radiobutton.
 */
class IncludeSelectionListener extends SelectionAdapter {
	
	/**
	 * Creates a new listener to handle "include" selection.
	 */
	IncludeSelectionListener(WildcardInputDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.includeChecked = owner.includeButton.getSelection();
	}	

	final WildcardInputDialog owner;
	
}
