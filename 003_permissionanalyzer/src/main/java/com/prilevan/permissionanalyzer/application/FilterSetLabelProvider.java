/*
 * Renders FilterSet entries in a viewer. The text is the set's name and every row shows the same
 * selection icon from the shared ImageCache. An element of any other type fails the cast with a
 * ClassCastException.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class FilterSetLabelProvider extends LabelProvider
{
	private final FilterSetSelectionDialog filterSetSelectionDialog;

	FilterSetLabelProvider(FilterSetSelectionDialog filterSetSelectionDialog) {
		this.filterSetSelectionDialog = filterSetSelectionDialog;
	}

	public String getText(Object element)
    {
    	return ((FilterSet)element).getName();
    }
    
    public Image getImage(Object element)
    {
    	// The icon is fixed, so nothing about a filter set changes how its row looks except its
    	// name.
    	return ImageCache.getInstance().getImage(ImageKey.SELECTION_16X16);
    }
}
