/*
 * Adds an EMC / Isilon scan target. ConnectionModeDialog is opened for AccessLevel.EMC_ISILON. On
 * OK a PermissionEntry is built from the dialog's mode and path, given a license-dependent size
 * and set non-recursive. It is then appended with the next owner id and the list is stored.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.LicenseLimits;
import com.prilevan.permissionanalyzer.application.ConnectionModeDialog;
import com.prilevan.permissionanalyzer.application.PermissionEntry;
import com.prilevan.permissionanalyzer.application.AccessLevel;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ScanFoldersPart$5 extends SelectionAdapter {

	private final Composite parent;
	final ScanFoldersPart owner;

	ScanFoldersPart$5(ScanFoldersPart scanfolderspart, Composite composite) {
		owner = scanfolderspart;
		parent = composite;
	}

	public void widgetSelected(SelectionEvent e) {

		// This dialog allows a user to enter an EMC / Isilon scan target
		ConnectionModeDialog config = new ConnectionModeDialog(parent.getShell(), AccessLevel.EMC_ISILON);
		if (config.open() == Window.OK) {

			PermissionEntry newScan = new PermissionEntry();
			newScan.setLevel(config.getMode());
			newScan.setPath(config.getPath());
			// Trial editions get LicenseLimits.getTrialLimit() as the size; all others get 0.
			newScan.setSize(LicenseManager.getEdition().equals(LicenseType.TRIAL) ? LicenseLimits.getTrialLimit() : 0);
			newScan.setRecursive(false);

			// Append one scan target to the list of folders
			int index = -1;
			// The owner id is the maximum existing one plus one, e.g. ids 1 and 2 give 3, and an
			// empty list gives 0. No trial cap on the number of targets is checked here.
			for (PermissionEntry folder_i : owner.folders) {
				index = Math.max(index, folder_i.getOwnerId());
			}
			newScan.setOwnerId(index + 1);
			owner.folders.add(newScan);
			owner.saveFolders();
		}
	}
}
