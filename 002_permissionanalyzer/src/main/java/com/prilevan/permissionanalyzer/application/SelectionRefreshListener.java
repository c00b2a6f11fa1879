package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionRefreshListener implements ISelectionChangedListener {
	public void selectionChanged(SelectionChangedEvent event) {
		owner.refresh(false);
	}

	/**
	 * Constructs a new instance of SelectionRefreshListener.
	 *
	 * @param owner - Parent dialog. 
	 */
	SelectionRefreshListener(final ExportDialog owner) {
		this.owner = owner;
	}
	
	final ExportDialog owner;
}
