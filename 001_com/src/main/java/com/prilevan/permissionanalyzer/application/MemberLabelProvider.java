/*
 * Supplies the icon and text for a three-column table of Member rows. Column 0 gets a group or
 * user icon, then the columns show display name, account name and description.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.graphics.Image;

public class MemberLabelProvider extends BaseLabelProvider {

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			if (((Member) element).isGroup
					()) {
				return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
			}
		} else {
			return null;
		}
	}

	/**
	 * Any column index other than 0 to 2 returns null. The boolean arguments are passed to Member
	 * as they stand.
	 */
	public String getColumnText(Object element, int columnIndex) {
		Member r = (Member) element;
		String value = null;
		switch (columnIndex) {
		case 0:
			value = r.getDisplayName(true);
			break;
		case 1:
			value = r.getAccountName(false, true);
			break;
		case 2:
			value = r.getDescription();
			break;
		}

		return value;
	}
}
