/*
 * Forwards a double-click on a table row to the edit button, so the row opens in the same edit
 * dialog as a button click on the selected row.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.swt.widgets.Event;

class ScanFoldersPart$9 implements IDoubleClickListener {

	final ScanFoldersPart owner;

	ScanFoldersPart$9(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	public void doubleClick(DoubleClickEvent event) {
		// Event type 13 is SWT.Selection, so this runs the edit button's selection listener on the
		// currently selected row.
		owner.editButton.notifyListeners(13, new Event());
	}
}
