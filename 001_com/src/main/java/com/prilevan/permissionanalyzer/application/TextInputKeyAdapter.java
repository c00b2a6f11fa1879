/*
 * After each key release, sets the panel's loading state to true when the name text is non-empty
 * and false when it is empty.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class TextInputKeyAdapter extends KeyAdapter
{
	final PermissionScopePanel dialog;

	TextInputKeyAdapter(PermissionScopePanel dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		dialog.setLoading(!dialog.nameText.getText().isEmpty());
	}
}
