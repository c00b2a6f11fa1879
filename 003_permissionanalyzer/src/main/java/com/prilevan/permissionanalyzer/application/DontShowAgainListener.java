package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Keeps the "don't show again" check box of a preference confirmation dialog in its dont-show-again flag.
 */
class DontShowAgainListener extends SelectionAdapter {

	final PreferenceConfirmDialog dialog;

	DontShowAgainListener(final PreferenceConfirmDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(final SelectionEvent event) {
		this.dialog.dontShowAgain = this.dialog.dontShowAgainButton.getSelection();
	}
}
