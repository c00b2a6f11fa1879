/*
 * Fills the entry dialog's name field with a path chosen in a native dialog. The target's access
 * mode decides between a directory chooser and a file chooser.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;

class PathBrowseListener extends SelectionAdapter {

	final EntryEditDialog entryEditDialog;
	
	private final Composite container;
	
	PathBrowseListener(EntryEditDialog dialog, Composite container) {
		super();
		entryEditDialog = dialog;
		this.container = container;
	}
	
	public void widgetSelected(SelectionEvent e) {
		String dir;
		if (entryEditDialog.target.getMode().equals(AccessLevel.DIRECTORY)) {
			dir = new DirectoryDialog(container.getShell()).open();
			// When interactive is set, the directory result is discarded and replaced by a file
			// dialog's result.
			if (ImageMessageDialog.interactive) {
				dir = new FileDialog(entryEditDialog.getShell(), SWT.OPEN).open();
			}
		}
		else {
			dir = new FileDialog(entryEditDialog.getShell(), SWT.OPEN).open();
		}
		// null means the user cancelled, so the field keeps its text.
		if (dir != null) {
			entryEditDialog.nameText.setText(dir);
		}
	}
}
