/*
 * Key listener for MemberSelectionDialog. It reruns the search after each key release and passes
 * whether Enter was pressed. Down arrow moves focus into the result table, and when layoutFlag is
 * zero it stops there without searching.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class FilterKeyAdapter extends KeyAdapter
{
	final MemberSelectionDialog dialog;

	FilterKeyAdapter(MemberSelectionDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		// A key release can arrive after the shell is closed, so nothing is done once it is
		// disposed.
		if (!dialog.shell.isDisposed())
		{
			boolean enterKey = e.keyCode == SWT.CR;

			if (e.keyCode == SWT.ARROW_DOWN)
			{
				dialog.viewer.getTable().setFocus();
				if (AbstractInfoDialog.layoutFlag == 0)
					return;
			}
			MemberSelectionDialog.search(dialog, enterKey);
		}
	}
}
