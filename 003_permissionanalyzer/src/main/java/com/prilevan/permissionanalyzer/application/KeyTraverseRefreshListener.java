/*
 * Commits a refresh of the page, passing true, when Return triggers a traversal; any other
 * traversal detail is ignored.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class KeyTraverseRefreshListener implements TraverseListener {

	final FlagHolderPage page;

	KeyTraverseRefreshListener(FlagHolderPage page) {
		this.page = page;
	}
	
	@Override
	public void keyTraversed(TraverseEvent e) {
		switch (e.detail) {
		case SWT.TRAVERSE_RETURN:
			page.commitRefresh(true);
		default:
			break;
		}
	}

}
