/*
 * Refreshes one file's row in whichever viewer of the part is on screen: the tree viewer when its
 * tree is visible, otherwise the table viewer. It is handed to syncExec so the widget update
 * happens on the SWT display thread.
 */
package com.prilevan.permissionanalyzer.application.handlers.menu;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.data.FileInfo;

class ChangeOwnerHandler$1$1$1$1 implements Runnable {
	final ChangeOwnerHandler$1$1$1 this$3;
	private final FilePart val$part;
	private final FileInfo val$file;
	
	ChangeOwnerHandler$1$1$1$1(ChangeOwnerHandler$1$1$1 this$3, FilePart val$part,
			FileInfo val$file) {
		this.this$3 = this$3;
		this.val$part = val$part;
		this.val$file = val$file;
	}
	@Override
	public void run() {
		if (this.val$part.getTreeViewer().getTree().isVisible())
			this.val$part.getTreeViewer().refresh(this.val$file);
		else
			this.val$part.getTableViewer().refresh(this.val$file);
	}
}
