/*
 * Enables the flag of the page given at construction by calling
 * FlagHolderPage.setFlagEnabled(owner, true) on every selection event.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableFlagOtherListener extends SelectionAdapter {
	EnableFlagOtherListener(FlagHolderPage page) {
		owner = page;
	}


	@Override
	public void widgetSelected(SelectionEvent event) {
		FlagHolderPage.setFlagEnabled(owner, true);
	}


	final FlagHolderPage owner;
}
