package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.NetworkShareDialog;
import com.prilevan.permissionanalyzer.application.PermissionEntry;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

class ScanFoldersPart$2 extends SelectionAdapter {

	private final Composite parent;
	final ScanFoldersPart owner;

	ScanFoldersPart$2(ScanFoldersPart scanfolderspart, Composite composite) {
		owner = scanfolderspart;
		parent = composite;
	}

	public void widgetSelected(SelectionEvent e) {
	
		// This dialog allows a user to select shares to be add to the scan from a
		// server GUI
		NetworkShareDialog config = new NetworkShareDialog(parent.getShell(),
				owner.folders.size());

		// After the dialog is successful, the new scan targets are added to the list of
		// folders
		if (config.open() == Window.OK) {

			for (PermissionEntry new_folder_i : config.getItems()) {

				// The folder is only added if it was enabled (checked)
				if (!new_folder_i.getValid()) {
					continue;
				}

				// Discover a new index value for the added scan target and append to list
				int index = -1;
				for (PermissionEntry folder_i : owner.folders) {
					index = Math.max(index, folder_i.getOwnerId());
				}
				new_folder_i.setOwnerId(index + 1);
				owner.folders.add(new_folder_i);
			}
			owner.saveFolders();
		}
	}
}
