package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionRefreshListener implements ISelectionChangedListener {

	final FlagHolderPage page;

	SelectionRefreshListener(FlagHolderPage page) {
		this.page = page;
	}
	
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		page.commitRefresh(true);
	}
	
}
