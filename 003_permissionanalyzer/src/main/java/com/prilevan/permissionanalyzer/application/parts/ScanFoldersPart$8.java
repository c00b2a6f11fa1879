package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanFolder;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class ScanFoldersPart$8 implements ICheckStateListener {

	final ScanFoldersPart owner;

	ScanFoldersPart$8(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	public void checkStateChanged(CheckStateChangedEvent event) {
		if (!ScanFoldersPart.validateCheckedCount(owner.folderViewer)) {

			// Override user selection if count is too high
			int idx = owner.folders.indexOf(event.getElement());
			owner.folderViewer.getTable().getItems()[idx].setChecked(false);
			return;
		}

		// Retrieve the associated commands and update their state
		ScanFolder el = (ScanFolder) event.getElement();
		el.setEnabled(event.getChecked());

		owner.settings.setFilterRules(owner.folders);
	    owner.settings.refreshUi(false);

		owner.folderViewer.refresh();
	}
}
