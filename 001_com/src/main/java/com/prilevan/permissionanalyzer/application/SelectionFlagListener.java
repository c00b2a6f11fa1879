/*
 * Sets ConnectionDialog's modified flag on any selection event. This class never clears the flag.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 * Tracker listener to mark dialog as modified
 */
class SelectionFlagListener extends SelectionAdapter
{
	final ConnectionDialog dialog;

	SelectionFlagListener(ConnectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void widgetSelected(SelectionEvent e)
	{
		dialog.modified = true;
	}
}
