/*
 * Tells the checkbox viewer that a row is checked exactly when its ScanFolder is enabled, and that
 * no row is ever grayed.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ScanFolder;

import org.eclipse.jface.viewers.ICheckStateProvider;

class ScanFoldersPart$7 implements ICheckStateProvider {

	final ScanFoldersPart owner;

	ScanFoldersPart$7(ScanFoldersPart scanfolderspart) {
		owner = scanfolderspart;
	}

	public boolean isGrayed(Object o) {
		return false;
	}

	public boolean isChecked(Object o) {
		ScanFolder el = (ScanFolder) o;
		return el.isEnabled();
	}
}
