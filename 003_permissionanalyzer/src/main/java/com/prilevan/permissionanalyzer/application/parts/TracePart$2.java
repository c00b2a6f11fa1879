/*
 * Label provider for the name column of a viewer of AclItem rows. It shows the item's file name
 * with an icon chosen by PermissionDisplay, paints rows whose member does not resolve with the
 * disabled-row background, and greys out shared items. Every method except getForeground casts the
 * element straight to AclItem, so the viewer must only supply AclItem rows.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class TracePart$2 extends ColumnLabelProvider {
		final TracePart this$0;

		TracePart$2(final TracePart this$0) {
			super();
			this.this$0=this$0;
		}
		
		public String getText(final Object element) {
			return ((AclItem) element).getFileInfo().getName();
		}
		
		public Image getImage(final Object element) {
			final AclItem aclItem = (AclItem) element;
			// The icon key is derived from both the item and its file info, and ImageCache turns
			// that key into the image.
			return ImageCache.getInstance().getImage(PermissionDisplay.folderIconKey(aclItem,aclItem.getFileInfo()));
		}
		
		@Override
		public Color getBackground(final Object element) {
			// Returning null keeps the viewer's default background, so only rows where
			// resolveMember(false) yields null are coloured.
			return (((AclItem) element).resolveMember(false) == null ? ColorManager.getInstance()
					.getColor(ColorKey.DISABLED_ROW) : null);
		}
		
		@Override
		public Color getForeground(final Object element) {
			if (element instanceof AclItem) {
				final AclItem aclItem = (AclItem) element;
				if (aclItem.isShared()) {
					return ColorManager.getInstance().getColor(
							ColorKey.GREY);
				} else {
					// Non-shared items fall back to the inherited foreground, which leaves the
					// viewer's default text colour in place.
					return super.getForeground(element);
				}
			} else {
				return super.getForeground(element);
			}
		}
	}
