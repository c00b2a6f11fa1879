/*
 * Fills the filter table's context menu each time it is about to show. The part's MenuManager
 * removes all items before each showing, so this listener has to add the open-folder action again
 * every time. It does so only when the first selected filter is a folder-path filter; otherwise
 * the menu stays empty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterFolderPart$14 implements IMenuListener {
	final FilterFolderPart outer;
	private static final String menuText = xorToString(toXorChars(""));

	FilterFolderPart$14(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		IStructuredSelection selection = (IStructuredSelection) this.outer.filterViewer.getSelection();
		// Only the first element of a multi-selection is checked, so a selection that starts with
		// a folder-name filter gets no menu item.
		if ((selection != null)
				&& (!selection.isEmpty())) {
			final Filter filter = (Filter) selection.getFirstElement();
			if (filter.getFilterType()
					.equals(Filter.FilterType.FOLDER_PATH)) {
				Action openFolder = new FilterFolderPart$14$1(this, filter);
				openFolder.setText(menuText);
				// This icon comes from ImageCache.loadImage, while the table's icons use
				// getDescriptor or loadDescriptor.
				openFolder.setImageDescriptor(ImageCache.
						getInstance().
						loadImage(ImageKey.FOLDER_EXPLORER_16X16));
				manager.add(openFolder);
			}
		}
	}

	/** Reverses the XOR encoding of a string constant (first step). */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x7b;
		}
		return chars;
	}

	/** Reverses the XOR encoding of a string constant (second step). */
	private static String xorToString(char[] ca) {
		for (int i = 0, j = ca.length; i < j; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 40;
					break;
				case 1:
					key = 38;
					break;
				case 2:
					key = 60;
					break;
				case 3:
					key = 60;
					break;
				default:
					key = 123;
					break;
			}
			ca[i] ^= key;
		}
		return new String(ca).intern();
	}
}
