/*
 * Applies the member filter when Return is pressed in the filter field. It reads the text and the
 * exclude, strict and exact checkboxes from MemberInfoDialog at that moment. Other traversal keys
 * are left alone.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class FilterKeyTraverseListener implements TraverseListener {
	public void keyTraversed(TraverseEvent e) {
		if(e.detail == SWT.TRAVERSE_RETURN) {
			owner.applyFilter(owner.filterText.getText(), 
					owner.excludeCheck.getSelection(), 
					owner.strictCheck.getSelection(),
					owner.exactCheck.getSelection(),
					true);
		}
		
	}
	
	/**
	 * Constructs a new instance of FilterKeyTraverseListener.
	 *
	 * @param owner - Parent editor.
	 */
	FilterKeyTraverseListener(final MemberInfoDialog owner) {
		this.owner = owner;
	}
	
	final MemberInfoDialog owner;
}
