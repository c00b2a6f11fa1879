/*
 * On each selection, turns the owning page's flag on through FlagHolderPage.setFlagEnabled with
 * true; the page is fixed at construction.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class EnableFlagListener extends SelectionAdapter {
	EnableFlagListener(final FlagHolderPage page) {
		owner = page;
	}


	@Override
	public void widgetSelected(SelectionEvent event) {
		FlagHolderPage.setFlagEnabled(owner, true);
	}


	final FlagHolderPage owner;
}
