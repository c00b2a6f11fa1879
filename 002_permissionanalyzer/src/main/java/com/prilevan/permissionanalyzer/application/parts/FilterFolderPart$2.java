/*
 * Save-button listener that only delegates to the part's saveFilterSet method; none of the saving
 * logic is here.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$2 extends SelectionAdapter {
	final FilterFolderPart outer;

	FilterFolderPart$2(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.outer.saveFilterSet();
	}
}
