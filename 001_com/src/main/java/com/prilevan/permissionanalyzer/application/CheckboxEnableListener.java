/*
 * Re-evaluates on each selection event: the secondary export button is enabled exactly when the
 * export-file checkbox is selected, and disabled otherwise.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

@SuppressWarnings("unchecked")
class CheckboxEnableListener extends SelectionAdapter {

	final ReportDialog owner;
	
	CheckboxEnableListener(ReportDialog owner) {
		this.owner = owner;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	@Override
	public void widgetSelected(SelectionEvent e) {
		owner.secondaryExportButton.setEnabled(owner.exportFileButton.getSelection());
	}
}
