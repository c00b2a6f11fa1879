package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.parts.ScanFoldersPart;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;

class ShareCheckStateListener implements ICheckStateListener {
	
	final NetworkShareDialog dialog;

	/**
	 * Constructor for check state listener
	 *
	 * @param dialog the dialog the controls belong to that this listener is listening to
	 */
	ShareCheckStateListener(NetworkShareDialog dialog) {
		this.dialog = dialog;
	}

	/**
	 * Validate the checked count, then apply the new check state.
	 *
	 * @param event the change event for the jface check tree table
	 */
	public void checkStateChanged(CheckStateChangedEvent event) {
		//  make sure limit checks out
		if (!ScanFoldersPart.validateCheckedCount(this.dialog.shareTable)) {
			int idx = this.dialog.shares.indexOf(event.getElement());
			this.dialog.shareTable.getTable().getItems()[idx].setChecked(false);
			return;
		}

		//  ok to set checked state
		((ScanFolder) event.getElement()).setEnabled(event.getChecked());
		this.dialog.shareTable.refresh();

	}
}
