/*
 * Labels the OU table's first column for each filter. The text comes from the filter's getText.
 * The icon is picked from ImageCache by the filter's type (group id, group name or LDAP OU) and by
 * whether the filter includes or excludes. Any other column index gets no image and empty text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.TableLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FilterMemberPart$23 extends TableLabelProvider {
	final FilterMemberPart this$0;

	FilterMemberPart$23(FilterMemberPart permissionFilterPart) {
		this.this$0 = permissionFilterPart;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
	 * int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		switch (columnIndex) {
		case 0:
			Filter migrationFilter = (Filter) element;
			// Each type maps to an include/exclude pair of icons, e.g. a MEMBER_GROUP_NAME filter
			// whose isInclude is false shows EXCLUDE_WILDCARD_16X16.
			if (migrationFilter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID)) {
				if (migrationFilter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_GROUPS_16X16);
				}
				return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_GROUPS_16X16);
			} else if (migrationFilter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME)) {
				if (migrationFilter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_WILDCARD_16X16);
				}
				return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_WILDCARD_16X16);
			} else if (migrationFilter.getType().equals(Filter.FilterType.MEMBER_LDAP_OU)) {
				if (migrationFilter.isInclude()) {
					return ImageCache.getInstance().getImage(ImageKey.INCLUDE_LDAP_OU_16X16);
				}
				return ImageCache.getInstance().getImage(ImageKey.EXCLUDE_LDAP_OU_16X16);
			}
		}
		// Reached for any column other than 0, or for a column-0 filter of a type outside the
		// three handled, which then shows no icon.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
	 * int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		Filter migrationFilter = (Filter) element;
		switch (columnIndex) {
		case 0:
			return migrationFilter.getText();
		default:
			// Returning empty text rather than null keeps any extra columns blank.
			return "";
		}
	}
}
