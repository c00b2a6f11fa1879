/*
 * Invert-checkbox listener: marks the part dirty and copies the box's new checked state into
 * tertiary flag D of the shared FilterFlags, which refreshControls later reads back into the box.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$7 extends SelectionAdapter {
	final FilterFolderPart outer;

	FilterFolderPart$7(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.outer.dirtyable.setDirty(true);
		ApplicationContext.getInstance().getFilterFlags(true).setTertiaryFlagD(this.outer.invertCheckBox.getSelection());
	}
}
