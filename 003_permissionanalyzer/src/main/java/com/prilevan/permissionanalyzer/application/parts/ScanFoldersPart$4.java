package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.AclFlags;
import com.prilevan.permissionanalyzer.application.ConnectionModeDialog;
import com.prilevan.permissionanalyzer.application.ScanFolder;
import com.prilevan.permissionanalyzer.application.ScanType;
import com.prilevan.permissionanalyzer.application.util.LicenseManager;
import com.prilevan.permissionanalyzer.application.util.LicenseType;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ScanFoldersPart$4 extends SelectionAdapter {

	private final Composite parent;
	final ScanFoldersPart owner;

	ScanFoldersPart$4(ScanFoldersPart scanfolderspart, Composite composite) {
		owner = scanfolderspart;
		parent = composite;
	}

	public void widgetSelected(SelectionEvent e) {

		// This dialog allows a user to enter a PowerShell scan target
		ConnectionModeDialog config = new ConnectionModeDialog(parent.getShell(), ScanType.POWER_SHELL);
		if (config.open() == Window.OK) {

			ScanFolder newScan = new ScanFolder();
			newScan.setRule(config.getMode());
			newScan.setFolderPath(config.getPath());
			newScan.setScanFolders(false);
			newScan.setCount(LicenseManager.getEdition().equals(LicenseType.TRIAL) ? AclFlags.getTrialCount() : 0);

			// Append one scan target to the list of folders
			int index = -1;
			for (ScanFolder folder_i : owner.folders) {
				index = Math.max(index, folder_i.getIndex());
			}
			newScan.setIndex(index + 1);
			owner.folders.add(newScan);
			owner.saveFolders();
		}
	}

}
