/*
 * Supplies the icon and text for a single-column table of folder Filter rows. Column 0 shows the
 * filter value and an icon chosen first by filter type, then by the include flag. Other columns
 * show empty text and no icon.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Image;

class FolderFilterLabelProvider extends TableLabelProvider {

	final FilterPanel3 panel;
	
	FolderFilterLabelProvider( final FilterPanel3 panel ) {
		super();
		this.panel = panel;
	}
		
	@Override
	public Image getColumnImage( Object element, int column ) {
		// Only column 0 carries an icon, and the cast below assumes every row element is a Filter.
		if ( column != 0 ) return null;
		Filter entry = (Filter) element;
		if ( entry.getType().equals( Filter.FilterType.FOLDER_NAME ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_WILDCARD_16X16 );  // INCLUDE_WILDCARD
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_WILDCARD_16X16 );  // EXCLUDE_WILDCARD
		}
		if ( entry.getType().equals( Filter.FilterType.FOLDER_PATH ) ) {
			if ( entry.isInclude() ) return ImageCache.getInstance().getImage( ImageKey.INCLUDE_FOLDER_16X16 );  // INCLUDE_FOLDER
			return ImageCache.getInstance().getImage( ImageKey.EXCLUDE_FOLDER_16X16 );  // EXCLUDE_FOLDER
		}
		// Filter types other than FOLDER_NAME and FOLDER_PATH get no icon.
		return null;
	}
	
	@Override
	public String getColumnText( Object element, int column ) {
		Filter entry = (Filter) element;
		switch ( column ) {
		// A non-Filter element throws ClassCastException at the cast above.
		case 0: return entry.getValue();
		default: return "";
		}
	}
	
	
}
