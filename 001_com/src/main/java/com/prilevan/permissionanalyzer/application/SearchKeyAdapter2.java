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
		if (!dialog.searchText.isDisposed())
		{
			boolean enterKey = e.keyCode == SWT.CR;
			if (e.keyCode == SWT.ARROW_DOWN)
			{
				dialog.viewer.getTable().setFocus();
				if (AbstractInfoDialog.layoutFlag == 0)
					return;
			}
			dialog.performSearch(dialog.searchText.getText(), dialog.option1Button.getSelection(), dialog.option2Button.getSelection(), dialog.option3Button.getSelection(), enterKey);
		}
	}
}
