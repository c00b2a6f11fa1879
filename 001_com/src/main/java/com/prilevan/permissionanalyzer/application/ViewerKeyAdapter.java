/*
 * Key listener for ScanLogDialog. Down arrow focuses the log table, and when layoutFlag is zero it
 * stops there.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class ViewerKeyAdapter extends KeyAdapter
{
	final ScanLogDialog dialog;

	ViewerKeyAdapter(ScanLogDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if (e.keyCode == SWT.ARROW_DOWN)
		{
			dialog.logTable.getTable().setFocus();
			if (AbstractInfoDialog.layoutFlag == 0)
				return;
		}
		// Every other key release refreshes the log items, with false as the argument.
		dialog.refreshLogItems(false);
	}
}
