/*
 * Labels folder entries given as FileInfo objects: the text is the entry's name and each row gets
 * the fixed folder icon.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FileInfo;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class FolderLabelProvider extends LabelProvider
{
    public Image getImage(Object element)
    {
    	return ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16);
    }
    
    public String getText(Object element)
    {
    	// The cast expects every element the viewer supplies to be a FileInfo; the name is
    	// returned unchanged, with no path added.
    	FileInfo folder = (FileInfo)element;
    	String text = folder.getName();
    	
    	return text;
    }
}
