/*
 * Reacts to a new choice in the settings dialog's authentication-method combo. The edit button is
 * visible only for index 2 and above, which also hides it when nothing is selected (-1). Any
 * previously chosen account is cleared.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class ComboVisibilityListener extends SelectionAdapter {

	final SettingsDialog owner;
	
	ComboVisibilityListener(SettingsDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.editButton.setVisible(owner.authMethodCombo.getSelectionIndex() > 1);
		owner.selectedAccount = null;
	}
}
