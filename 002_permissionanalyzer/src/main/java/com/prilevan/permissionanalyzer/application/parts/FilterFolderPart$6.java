/*
 * Inheritance-checkbox listener: marks the part dirty and copies the box's new checked state into
 * tertiary flag C of the shared FilterFlags, which refreshControls later reads back into the box.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterFolderPart$6 extends SelectionAdapter {
	final FilterFolderPart outer;

	FilterFolderPart$6(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		this.outer.dirtyable.setDirty(true);
		ApplicationContext.getInstance().getFilterFlags(true).setTertiaryFlagC(this.outer.inheritanceCheckBox.getSelection());
	}
}
