/*
 * Refreshes the log dialog's table, passing true, whenever the selection of the viewer it listens
 * to changes.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener implements ISelectionChangedListener {

	final LogDialog logDialog;

	SelectionChangeListener(LogDialog logDialog) {
		this.logDialog = logDialog;
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		logDialog.refreshLogTable(true);
	}
}
