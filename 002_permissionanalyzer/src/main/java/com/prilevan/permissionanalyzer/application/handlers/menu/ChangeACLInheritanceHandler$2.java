/*
 * UI-thread runnable used after a single selected file's inheritance change. It refreshes that
 * file in the part's tree view when the tree widget is visible, and in the table view otherwise.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

class ChangeACLInheritanceHandler$2 implements Runnable {
	private final FilePart filePart;
	private final FileInfo file;

	ChangeACLInheritanceHandler$2(ChangeACLInheritanceHandler outer, FilePart filePart,
			FileInfo file) {

		this.outer = outer;
		this.filePart = filePart;
		this.file = file;
	}

	public void run() {
		if (this.filePart.getTree().getTree().isVisible())
			this.filePart.getTree().refresh(this.file);
		else
			this.filePart.getTable().refresh(this.file);
	}

	final ChangeACLInheritanceHandler outer;
}
