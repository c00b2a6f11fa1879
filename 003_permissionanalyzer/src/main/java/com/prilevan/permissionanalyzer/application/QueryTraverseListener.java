/*
 * Runs the principal query when Return is pressed. It passes the member name and the source-type,
 * property-file mapping and add-to-ACL selections, with true as the last argument.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class QueryTraverseListener implements TraverseListener {
	final QueryPrincipalDialog dialog;

	QueryTraverseListener(QueryPrincipalDialog queryPrincipaldialog) {
		dialog = queryPrincipaldialog;
	}

	public void keyTraversed(TraverseEvent e) {
		if (SWT.TRAVERSE_RETURN == e.detail) {
			dialog.onQuery(dialog.memberName
					.getText(), dialog.memberSourceType.getSelection(), 
					dialog.mapToPropertyFile.getSelection(), 
					dialog.addResultToAcl.getSelection(), true);
		}
	}
}
