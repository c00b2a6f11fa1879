/*
 * Add-wildcard listener. It opens a WildcardInputDialog, and on return code 3 or 4 it appends a
 * folder-name filter to the shared filter list, refreshes the table and marks the part dirty. Code
 * 3 makes an include filter and code 4 an exclude filter.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterFolderPart$9 extends SelectionAdapter {
	final FilterFolderPart outer;
	private static final String[] dialogTexts = {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")) };

	FilterFolderPart$9(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		WildcardInputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), dialogTexts[1], dialogTexts[3], true);

		int returnCode = dialog.open();
		if ((returnCode == 3) || (returnCode == 4)) {
			// The flag string takes entry 0 when include is checked and entry 2 when exclude is
			// checked. With neither checked it is empty, and with both it holds both, in that
			// order.
			String str = (dialog.getIncludeChecked() ? dialogTexts[0] : "") + (dialog.getExcludeChecked() ? dialogTexts[2] : "");
			// The flag string is prefixed to the typed value in the third argument, while the
			// fourth argument receives the value alone.
			ApplicationContext.getInstance()
					.getFilters()
					.add(new Filter(Filter.FilterType.FOLDER_NAME, returnCode == 3, str
							+ dialog.getValue(), dialog.getValue()));

			this.outer.filterViewer.refresh();
			this.outer.dirtyable.setDirty(true);
		}
	}

	/** Reverses the XOR encoding of a string constant (first step). */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x5e;
		}
		return chars;
	}

	/** Reverses the XOR encoding of a string constant (second step). */
	private static String xorToString(char[] ca) {
		for (int i = 0, j = ca.length; i < j; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 125;
					break;
				case 1:
					key = 85;
					break;
				case 2:
					key = 34;
					break;
				case 3:
					key = 52;
					break;
				default:
					key = 94;
					break;
			}
			ca[i] ^= key;
		}
		return new String(ca).intern();
	}
}
