/*
 * When Return is pressed in the field it listens to, applies the member dialog's filter using the
 * current filter text and the exclude, strict and exact check states.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FilterKeyListener implements TraverseListener {

	final MemberInfoDialog dialog;
	
	FilterKeyListener(final MemberInfoDialog dialog) {
			this.dialog = dialog;
	}

	@Override
	public void keyTraversed(final TraverseEvent e) {
		
		// Other traversals, such as Tab, pass through without filtering.
		if(e.detail == SWT.TRAVERSE_RETURN){

			dialog.applyFilter(dialog.filterText.getText(), dialog.excludeCheck.getSelection(), dialog.strictCheck.getSelection(), dialog.exactCheck.getSelection(), true);
			
		}
	}

}
