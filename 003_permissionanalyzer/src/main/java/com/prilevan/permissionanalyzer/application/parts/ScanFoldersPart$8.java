/*
 * Reacts to the user toggling a row's checkbox. If ScanFoldersPart.validateCheckedLimit returns
 * false for the viewer, the click is undone. Otherwise the element's valid flag follows the new
 * check state, the folders list is pushed into the settings as rules, an asynchronous refresh is
 * requested and the table is refreshed.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.PermissionEntry;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class ScanFoldersPart$8 implements ICheckStateListener {

	final ScanFoldersPart owner;

	ScanFoldersPart$8(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	public void checkStateChanged(CheckStateChangedEvent event) {
		if (!ScanFoldersPart.validateCheckedLimit(owner.folderTableViewer)) {

			// Override user selection if count is too high
			int idx = owner.folders.indexOf(event.getElement());
			// The row is found through the position of the element in folders, which relies on the
			// table rows following list order. Only the checkbox is reset, because the model flag
			// has not been changed yet at this point.
			owner.folderTableViewer.getTable().getItems()[idx].setChecked(false);
			return;
		}

		// Retrieve the associated commands and update their state
		PermissionEntry el = (PermissionEntry) event.getElement();
		el.setValid(event.getChecked());

		owner.settings.setRules(owner.folders);
	    owner.settings.refreshAsync(false);

		// The table is refreshed last, so the labels and colors reflect the updated flag.
		owner.folderTableViewer.refresh();
	}
}
