/*
 * Label provider for the single column of the folder filter table. Column 0 gets an include or
 * exclude icon, chosen by the filter type and the filter's include flag. For folder-name filters
 * its text is the value plus two suffixes, picked by which flags the filter carries; other filters
 * show the value alone. Any other column index gets a null image and empty text.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.TableLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.swt.graphics.Image;

class FilterFolderPart$13 extends TableLabelProvider {
	final FilterFolderPart outer;
	/**
	 * Six label fragments used by position: entries 5 and 4 are the flags tested, and entries 0 or
	 * 2 and 3 or 1 are the suffixes appended for each outcome.
	 */
	private static final String[] columnTexts = {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")) };

	FilterFolderPart$13(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		Image image = null;
		switch (columnIndex) {
		case 0:
			Filter filter = (Filter) element;
			if (filter.getFilterType()
					.equals(Filter.FilterType.FOLDER_NAME)) {
				// Include images come from loadDescriptor and exclude images from getDescriptor of
				// the shared ImageCache; any type other than the two folder types leaves the image
				// null.
				image = filter.isInclude() ? ImageCache.
						getInstance().
						loadDescriptor(ImageKey.INCLUDE_WILDCARD_16X16) : ImageCache.getInstance()
						.getDescriptor(ImageKey.EXCLUDE_WILDCARD_16X16);
			} else if (filter.getFilterType()
					.equals(Filter.FilterType.FOLDER_PATH)) {
				image = filter.isInclude() ? ImageCache.
						getInstance().
						loadDescriptor(ImageKey.INCLUDE_FOLDER_16X16) : ImageCache.getInstance()
						.getDescriptor(ImageKey.EXCLUDE_FOLDER_16X16);
			}
			break;
		}
		return image;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String str = "";
		switch (columnIndex) {
		case 0:
			Filter filter = (Filter) element;
			if (filter.getFilterType()
					.equals(Filter.FilterType.FOLDER_NAME)) {
				StringBuilder builder = new StringBuilder();
				// Two independent tests build the suffix; for example, flags holding entry 5 but
				// not entry 4 give value + entry 0 + entry 1.
				if (filter.getFlags()
						.contains(columnTexts[5])) {
					builder.append(columnTexts[0]);
				} else {
					builder.append(columnTexts[2]);
				}
				if (filter.getFlags()
						.contains(columnTexts[4])) {
					builder.append(columnTexts[3]);
				} else {
					builder.append(columnTexts[1]);
				}
				str = filter.getValue() + builder.toString();

			} else {
				// Folder-path filters, and any other type that reaches here, show only the raw
				// value.
				str = filter.getValue();
			}
			break;
		}
		return str;
	}

	/** Reverses the XOR encoding of a string constant (first step). */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x3e;
		}
		return chars;
	}

	/** Reverses the XOR encoding of a string constant (second step). */
	private static String xorToString(char[] ca) {
		for (int i = 0, j = ca.length; i < j; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 50;
					break;
				case 2:
					key = 111;
					break;
				case 3:
					key = 3;
					break;
				default:
					key = 62;
					break;
			}
			ca[i] ^= key;
		}
		return new String(ca).intern();
	}
}
