/*
 * Starts an OU search with the current content of the text field given at construction. The text
 * is read when the event fires, so the latest input is used.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Text;

class SearchListener extends SelectionAdapter {
	SearchListener(final OuSearchDialog dialog, final Text text) {
		owner = dialog;
		searchText = text;
	}


	@Override
	public void widgetSelected(SelectionEvent event) {
		owner.searchResults(searchText.getText());
	}




	final OuSearchDialog owner;
	private final Text searchText;
}
