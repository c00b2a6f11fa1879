/*
 * Starts a search when Return is pressed, passing the registration name text and the source-type
 * selection, with true as the last argument.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class SearchTraverseListener implements TraverseListener {
	final QueryPrincipalDialog dialog;

	SearchTraverseListener(QueryPrincipalDialog queryPrincipaldialog) {
		dialog = queryPrincipaldialog;
	}

	public void keyTraversed(TraverseEvent e) {
		if (SWT.TRAVERSE_RETURN == e.detail) {
			dialog.onSearch(dialog.registrationName.getText(),
					dialog.sourceType.getSelection(), true);
		}	
	}
}
