/*
 * Marks the owning FilterPanel dirty through FilterPanel.setDirty on every selection change of the
 * viewer it listens to, whatever the new selection is.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;

class SelectionChangeListener2 implements ISelectionChangedListener {
	/**
	 * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
	 */
	public void selectionChanged(final SelectionChangedEvent event) {
		FilterPanel.setDirty(panel, true);
	}

	final FilterPanel panel;

	SelectionChangeListener2(FilterPanel panel) {
		this.panel = panel;
	}
}
