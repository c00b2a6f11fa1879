package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

/**
 * Labels the folder filters of a {@link FolderFilterPanel}: the filter value, with an include/exclude icon for
 * folder names (wildcards) and folder paths.
 */
class FilterLabelProvider extends BaseLabelProvider {

	final FolderFilterPanel panel;

	FilterLabelProvider(FolderFilterPanel panel) {
		this.panel = panel;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		return columnIndex == 0 ? ((Filter) element).getValue() : "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex != 0) {
			return null;
		}
		Filter filter = (Filter) element;
		ImageKey key = null;
		if (filter.getType().equals(Filter.FilterType.FOLDER_NAME)) {
			key = filter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16;
		} else if (filter.getType().equals(Filter.FilterType.FOLDER_PATH)) {
			key = filter.isInclude() ? ImageKey.INCLUDE_FOLDER_16X16 : ImageKey.EXCLUDE_FOLDER_16X16;
		}
		return key == null ? null : ImageCache.getInstance().getImage(key);
	}
}
