/*
 * Refreshes the file views for one changed file on the UI thread: the tree view when it is
 * visible, and the table view when the tree is hidden or the update-check state flag is set.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

class ChangeOwnerHandler$1$1$1$1 implements Runnable {
	final ChangeOwnerHandler$1$1$1 parent;
	private final FilePart filePart;

	private final FileInfo file;

	ChangeOwnerHandler$1$1$1$1(ChangeOwnerHandler$1$1$1 parent, FilePart filePart, FileInfo file) {
		this.parent = parent;

		this.filePart = filePart;
		this.file = file;
	}

	@Override
	public void run() {
		if(filePart.getTree().getTree().isVisible()) {
			filePart.getTree().refresh(file);
			if ((CheckForUpdatesHandler.state ? 1 : 0) == 0) {
				return;
			}
		}
		filePart.getTable().refresh(file);
	}
}
