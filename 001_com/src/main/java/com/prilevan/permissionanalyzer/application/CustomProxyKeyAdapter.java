/*
 * Key listener for the custom proxy field of SettingsDialog. Typing selects the custom-proxy
 * button and clears the dialog's use-default check box and button.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;

class CustomProxyKeyAdapter extends KeyAdapter
{
	final SettingsDialog dialog;
	private final Button useCustomProxyButton;

	CustomProxyKeyAdapter(SettingsDialog dialog, final Button useCustomProxyButton)
	{
		this.dialog = dialog;
		this.useCustomProxyButton = useCustomProxyButton;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// Enter, the left and right arrows, Home and End only move or confirm, so they leave the
		// current choice as it is.
		if (e.keyCode != SWT.CR && e.keyCode != SWT.ARROW_RIGHT && e.keyCode != SWT.ARROW_LEFT && e.keyCode != SWT.HOME && e.keyCode != SWT.END)
		{
			useCustomProxyButton.setSelection(true);
			dialog.useDefaultCheck.setSelection(false);
			dialog.useDefaultButton.setSelection(false);
		}
	}
}
