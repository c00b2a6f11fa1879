package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Button;

class CustomProxyKeyAdapter extends KeyAdapter
{
	final SettingsDialog dialog;
	private final Button useCustomProxyButton;

	CustomProxyKeyAdapter(SettingsDialog dialog, final Button useCustomProxyButton2)
	{
		this.dialog = dialog;
		useCustomProxyButton = useCustomProxyButton2;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if (e.keyCode != 13 && e.keyCode != 16777220 && e.keyCode != 16777219 && e.keyCode != 16777223 && e.keyCode != 16777224)
		{
			useCustomProxyButton.setSelection(true);
			dialog.useDefaultCheck.setSelection(false);
			dialog.useDefaultButton.setSelection(false);
		}
	}
}
