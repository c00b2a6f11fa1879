/*
 * Applies the part's search filter when the search button is pressed, whatever the length of the
 * text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SearchButtonListener extends SelectionAdapter
{
	final EffectivePermissionsPart part;
	
	SearchButtonListener(EffectivePermissionsPart part)
	{
		this.part = part;
	}
	
	@Override
	public void widgetSelected(SelectionEvent event)
	{
		part.applyFilter();
	}
}
