/*
 * Search-button listener that opens a FolderFilterDialog over the part's filter table. It marks
 * the part dirty only when the dialog ends with return code 3 or 4; any other code leaves the
 * dirty flag as it was.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.FolderFilterDialog;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterFolderPart$8 extends SelectionAdapter {
	final FilterFolderPart outer;

	FilterFolderPart$8(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		FolderFilterDialog dialog = new FolderFilterDialog(
				Display.getCurrent().getActiveShell(), this.outer.filterViewer, true, true);

		int returnCode = dialog.open();
		if ((returnCode == 3) || (returnCode == 4)) {
			this.outer.dirtyable.setDirty(true);
		}
	}
}
