package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Controls "exclude" radiobutton.
 */
class ExcludeSelectionListener extends SelectionAdapter {
	
	/**
	 * Creates a new listener to handle "exclude" selection.
	 */
	ExcludeSelectionListener(WildcardInputDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.excludeChecked = owner.excludeButton.getSelection();
	}	

	final WildcardInputDialog owner;
	 
}
