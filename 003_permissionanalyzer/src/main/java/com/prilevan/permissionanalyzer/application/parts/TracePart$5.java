/*
 * Label provider for the flags column. For rows whose member resolves, it asks
 * PermissionDisplay.describeFlags to format the item against the current filter value from the
 * owning TracePart's settings. Unresolved rows are left empty by returning null. Background and
 * foreground colouring match the other trace columns.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

class TracePart$5 extends ColumnLabelProvider {
		final TracePart this$0;

		TracePart$5(final TracePart this$0) {
			super();
			this.this$0=this$0;
		}
		
		public String getText(final Object element) {
			final AclItem aclItem = (AclItem) element;
			if (aclItem.resolveMember(false) != null) {
				// The filter value is read on every call rather than cached, so each redraw of the
				// cell uses whatever value the settings hold at that moment.
				return PermissionDisplay.describeFlags(aclItem,
						this$0.settings.getFilter().getValue());
			} else {
				return null;
			}
		}
		
		@Override
		public Color getBackground(final Object element) {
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
					return super.getForeground(element);
				}
			} else {
				return super.getForeground(element);
			}
		}
	}
