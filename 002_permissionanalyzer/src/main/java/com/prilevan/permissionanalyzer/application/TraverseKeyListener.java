/*
 * Marks the FilterPanel dirty only on a Return traversal; Tab, Escape and other traversals pass
 * through, since detail and doit are left untouched.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class TraverseKeyListener implements TraverseListener {
	/**
	 * @see TraverseListener#keyTraversed(TraverseEvent)
	 */
	public void keyTraversed(final TraverseEvent event) {
		if (event.detail == SWT.TRAVERSE_RETURN) {
			FilterPanel.setDirty(panel, true);
		}
	}

	final FilterPanel panel;

	/**
	 * Creates the listener.
	 */
	TraverseKeyListener(FilterPanel panel) {
		this.panel = panel;
	}
}
