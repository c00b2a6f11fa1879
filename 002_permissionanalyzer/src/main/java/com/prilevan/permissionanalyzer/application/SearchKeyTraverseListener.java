/*
 * Runs ConfigEditor's key search when Return is pressed in the search field. It passes the current
 * text and the result table's current selection. Other traversal keys do nothing.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class SearchKeyTraverseListener implements TraverseListener {
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_RETURN) {
			owner.searchKey(owner.searchText.getText(), owner.resultTable.getSelection(), true);
		}
	}
	
	/**
	 * Constructs a new instance of SearchKeyTraverseListener.
	 *
	 * @param owner - Parent editor.
	 */
	SearchKeyTraverseListener(final ConfigEditor owner) {
		this.owner = owner;
	}
	
	final ConfigEditor owner;
}
