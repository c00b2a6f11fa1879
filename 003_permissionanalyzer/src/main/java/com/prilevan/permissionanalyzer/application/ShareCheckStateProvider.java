package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ShareCheckStateProvider implements ICheckStateProvider {
	final NetworkShareDialog dialog;

	/**
	 * Constructor for share check state provider
	 *
	 * @param dialog the dialog whose controls this listener is providing
	 */
	ShareCheckStateProvider(NetworkShareDialog dialog) {
		this.dialog = dialog;
	}
	
	public boolean isChecked(Object element) {
		return ((ScanFolder) element).isEnabled();
	}
	
	public boolean isGrayed(Object element) {
		return ((ScanFolder) element).isEnabled();
	}
}
