/*
 * Key listener for the filter text of MemberInfoDialog. Down arrow moves focus to the result
 * table, and when layoutFlag is zero it stops there.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyAdapter2 extends KeyAdapter
{
	final MemberInfoDialog dialog;

	SearchKeyAdapter2(MemberInfoDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void keyReleased(KeyEvent e)
	{
		if (!dialog.filterText.isDisposed())
		{
			boolean enterKey = e.keyCode == SWT.CR;
			if (e.keyCode == SWT.ARROW_DOWN)
			{
				dialog.resultViewer.getTable().setFocus();
				if (AbstractInfoDialog.layoutFlag == 0)
					return;
			}
			// Every other key release reapplies the filter with the current text and check box
			// states, plus whether Enter was pressed.
			dialog.applyFilter(dialog.filterText.getText(), dialog.excludeCheck.getSelection(), dialog.strictCheck.getSelection(), dialog.exactCheck.getSelection(), enterKey);
		}
	}
}
