/*
 * Read-checkbox listener: marks the part dirty and copies the box's new checked state into
 * tertiary flag B of the shared FilterFlags, which refreshControls later reads back into the box.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$5 extends SelectionAdapter {
	final FilterFolderPart outer;

	FilterFolderPart$5(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.outer.dirtyable.setDirty(true);
		ApplicationContext.getInstance().getFilterFlags(true).setTertiaryFlagB(this.outer.fileReadCheckBox.getSelection());
	}
}
