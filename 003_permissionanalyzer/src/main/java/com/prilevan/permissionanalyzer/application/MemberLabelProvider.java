/*
 * Labels rows of Member objects in a table: column 0 shows a group or user icon chosen by isGroup
 * plus the display name, column 1 the qualified name and column 2 the description.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.graphics.Image;

class MemberLabelProvider extends BaseLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0) {
			if(((Member)element).isGroup()) {
				return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
			}
		}
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Member profile = (Member)element;
		switch(columnIndex) {
		case 0:
			return profile.getDisplayName(true);
		case 1:
			return profile.getQualifiedName(false, true);
		case 2:
			return profile.getDescription();
		}
		// Any other column index gets null text.
		return null;
	}
}
