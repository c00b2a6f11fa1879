/*
 * Applies the part's search filter on every traversal event in the search field, without checking
 * which traversal key was pressed.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;

class SearchTraverseListener implements TraverseListener
{
	final EffectivePermissionsPart part;

	SearchTraverseListener(EffectivePermissionsPart part)
	{
		this.part = part;
	}

	@Override
	public void keyTraversed(TraverseEvent e)
	{
		part.applyFilter();
	}
}
