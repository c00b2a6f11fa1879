package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.NetworkShareDialog;
import com.prilevan.permissionanalyzer.application.ScanFolder;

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

			for (ScanFolder new_folder_i : config.getShares()) {

				// The folder is only added if it was enabled (checked)
				if (!new_folder_i.isEnabled()) {
					continue;
				}

				// Discover a new index value for the added scan target and append to list
				int index = -1;
				for (ScanFolder folder_i : owner.folders) {
					index = Math.max(index, folder_i.getIndex());
				}
				new_folder_i.setIndex(index + 1);
				owner.folders.add(new_folder_i);
			}
			owner.saveFolders();
		}
	}
}
