/*
 * Switches the ACL details dialog between its include and exclude panels based on the toggle
 * button: selected shows the exclude panel, unselected shows the include panel.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;

class ToggleLayoutListener extends SelectionAdapter {

	final AclDetailsDialog owner;
	
	ToggleLayoutListener(AclDetailsDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Both panels must carry GridData as layout data, or this cast throws.
		GridData gridData1 = (GridData) owner.includePanel.getLayoutData();
		// Setting exclude removes the hidden panel from the grid layout, so it takes no space.
		// setVisible alone would leave an empty gap.
		gridData1.exclude = owner.toggleButton.getSelection();
		owner.includePanel.setVisible(!owner.toggleButton.getSelection());
		GridData gridData2 = (GridData) owner.excludePanel.getLayoutData();
		gridData2.exclude = !owner.toggleButton.getSelection();
		owner.excludePanel.setVisible(owner.toggleButton.getSelection());
		// Layout on the shared parent applies the changed exclude flags. Without this call, the
		// sizes stay stale until the next layout.
		owner.includePanel.getParent().layout();
	}
}
