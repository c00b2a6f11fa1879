/*
 * Sets the visibility of each share whose folder path ends with "$" from the read option button.
 * Once the iterator is exhausted, the share table is refreshed.
 */
package com.prilevan.permissionanalyzer.application;

import java.util.Iterator;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class RefreshListener extends SelectionAdapter {

	final NetworkShareDialog networkShareDialog;
	
	RefreshListener(NetworkShareDialog aInstance) {
		super();
		networkShareDialog = aInstance;
	}
	
	public void widgetSelected(SelectionEvent e) {
		Iterator<?> iterator = networkShareDialog.shares.iterator();
		// with the interactive flag set the first element is taken without a hasNext check
		boolean checkNext = !ImageMessageDialog.interactive;
		while (true) {
			// checkNext alternates between a hasNext test and one element, so each element is
			// handled once.
			if (checkNext) {
				if (!iterator.hasNext()) {
					networkShareDialog.shareTable.refresh();
					return;
				}
				checkNext = false;
				continue;
			}
			ShareEntry share = (ShareEntry) iterator.next();
			if (share.getFolderPath().endsWith("$")) {
				share.setVisible(networkShareDialog.readOptionButton.getSelection());
			}
			checkNext = true;
		}
	}
}
