/*
 * Labels Report entries by name and picks their icon by type: reports flagged as policies get the
 * policy icon, and all others get the report icon. Both icons come from the shared ImageCache.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ReportLabelProvider2 extends LabelProvider
{
	private final ListFilterPanel listFilterPanel;

	ReportLabelProvider2(ListFilterPanel listFilterPanel) {
		this.listFilterPanel = listFilterPanel;
	}

	public String getText(Object element)
    {
    	return ((Report)element).getName();
    }
    
    public Image getImage(Object element)
    {
    	// Any element that is not a Report fails this cast; the isPolicy flag alone decides which
    	// of the two icons is returned.
    	if (((Report)element).isPolicy())
    	{
    		return ImageCache.getInstance().getImage(ImageKey.POLICY_16X16);
    	}
    	return ImageCache.getInstance().getImage(ImageKey.REPORT_16X16);
    }
}
