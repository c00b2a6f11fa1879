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

	final BasePanel panel;

	FilterLabelProvider(BasePanel panel) {
		this.panel = panel;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		return columnIndex == 0 ? ((Filter) element).getValue() : "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		ImageKey key = columnIndex == 0 ? getImageKey((Filter) element) : null;
		return key == null ? null : ImageCache.getInstance().getImage(key);
	}

	/**
	 * The icon of a filter, null for none.
	 */
	ImageKey getImageKey(Filter filter) {
		if (filter.getType().equals(Filter.FilterType.FOLDER_NAME)) {
			return filter.isInclude() ? ImageKey.INCLUDE_WILDCARD_16X16 : ImageKey.EXCLUDE_WILDCARD_16X16;
		} else if (filter.getType().equals(Filter.FilterType.FOLDER_PATH)) {
			return filter.isInclude() ? ImageKey.INCLUDE_FOLDER_16X16 : ImageKey.EXCLUDE_FOLDER_16X16;
		}
		return null;
	}
}
