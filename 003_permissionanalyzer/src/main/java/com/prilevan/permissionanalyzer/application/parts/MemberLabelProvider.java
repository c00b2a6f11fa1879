/*
 * Supplies labels for Member elements: column 0 gets a 16x16 group or user icon from the shared
 * ImageCache, chosen by isGroup(), and getDisplayName(true) as its text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.graphics.Image;

/**
 * Provides icon and text of Member objects for the first column.
 */
class MemberLabelProvider extends BaseLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			return ((Member) element).isGroup() ? ImageCache.getInstance().getImage(
					ImageKey.GROUP_16X16) : ImageCache.getInstance().getImage(
					ImageKey.USER_16X16);
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Member m = (Member) element;
		switch (columnIndex) {
		case 0:
			return m.getDisplayName(true);
		default:
			// Any column but 0 gets empty text, matching the null image returned above.
			return "";
		}
	}

}
