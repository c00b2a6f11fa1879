/*
 * Applies the part's search filter on a key release once the text is longer than two characters.
 * For example, typing "abc" filters on the third key.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

class SearchKeyAdapter extends KeyAdapter
{
	final EffectivePermissionsPart part;
	
	SearchKeyAdapter(EffectivePermissionsPart part)
	{
		this.part = part;
	}
	
	@Override
	public void keyReleased(KeyEvent e)
	{
		// Text of two characters or fewer, including an empty field, does not refresh the tree
		// from this listener.
		if (part.searchText.getText().length() > 2)
			part.applyFilter();
	}
}
