/*
 * When Return is pressed, starts a search in the member dialog with the current search text and
 * search option state; other traversal keys are ignored.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class SearchKeyListener implements TraverseListener {

	final MemberInfoDialog dialog;
	
	SearchKeyListener(MemberInfoDialog dialog) {
			this.dialog = dialog;
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
		
		if(e.detail == SWT.TRAVERSE_RETURN){

			dialog.search(dialog.searchText.getText(), dialog.searchOption.getSelection(), true);
		}
	}

}
