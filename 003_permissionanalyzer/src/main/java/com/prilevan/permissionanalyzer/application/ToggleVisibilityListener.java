/*
 * Shows one of the ACL details dialog's include and exclude panels at a time according to the
 * toggle button: selected shows the exclude panel and unselected shows the include panel. Each
 * panel's GridData.exclude is set opposite to its visibility, so a hidden panel takes no space.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;

class ToggleVisibilityListener extends SelectionAdapter {
	ToggleVisibilityListener(final AclDetailsDialog dialog) {
		owner = dialog;
	}




	@Override
	public void widgetSelected(final SelectionEvent event) {
		((GridData)owner.includePanel.getLayoutData()).exclude = owner.toggleButton.getSelection();
		owner.includePanel.setVisible(!owner.toggleButton.getSelection());
		((GridData)owner.excludePanel.getLayoutData()).exclude = !owner.toggleButton.getSelection();
		owner.excludePanel.setVisible(owner.toggleButton.getSelection());
		// The laying out of the include panel's parent is what makes the changed exclude flags
		// take effect.
		owner.includePanel.getParent().layout();
	}




	final AclDetailsDialog owner;
}
