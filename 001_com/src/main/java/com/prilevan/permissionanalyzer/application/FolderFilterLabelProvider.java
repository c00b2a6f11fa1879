/*
 * Supplies the text and icon for each folder filter row in a PermissionFilterPanel table. Column 0
 * shows the filter's value with an icon chosen by filter type and include/exclude; every other
 * column is blank.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FolderFilterLabelProvider extends BaseLabelProvider {

	FolderFilterLabelProvider(PermissionFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		// The cast assumes the viewer feeds only Filter objects; any other element type throws
		// ClassCastException.
		Filter filter = (Filter) element;
		switch (columnIndex) {
			case 0:
				return filter.getValue();
			default:
				return "";
		}
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			Filter filter = (Filter) element;
			// FOLDER_NAME filters share the wildcard icons with member name filters, while
			// FOLDER_PATH gets folder icons; for example an excluded path filter shows
			// EXCLUDE_FOLDER_16X16.
			if (filter.getType().equals(Filter.FilterType.FOLDER_NAME)) {
				if (filter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
				}
			} else if (filter.getType().equals(Filter.FilterType.FOLDER_PATH)) {
				if (filter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_FOLDER_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_FOLDER_16X16);
				}
			}
		}
		// Reached for columns other than 0 and for any filter type besides the two folder types,
		// leaving the cell without an icon.
		return null;
	}

	final PermissionFilterPanel panel;
}
