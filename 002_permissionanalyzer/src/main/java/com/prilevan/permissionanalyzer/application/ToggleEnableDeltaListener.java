package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Refreshes the owner's log items when selected.
 */
class ToggleEnableDeltaListener extends SelectionAdapter {
	
	/**
	 * Creates the listener.
	 * 
	 * @param owner
	 */
	ToggleEnableDeltaListener(ScanLogDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.refreshLogItems(true);
	}
  
  /** The caller. */
  final ScanLogDialog owner;
	
}
