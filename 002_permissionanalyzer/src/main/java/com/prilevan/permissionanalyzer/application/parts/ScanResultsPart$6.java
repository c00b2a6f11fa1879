/*
 * Supplies the log table with cell text and a severity icon for each ScanLogItem; the icon appears
 * only in the first column.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.BaseLabelProvider;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.ScanLogItem;

import org.eclipse.swt.graphics.Image;

class ScanResultsPart$6 extends BaseLabelProvider {

	final ScanResultsPart owner;

	ScanResultsPart$6(ScanResultsPart owner) {
		this.owner=owner;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ScanLogItem item = (ScanLogItem)element;
		switch (columnIndex) {
			// Column 0 is the date in the owner's medium date-time format, column 1 is the message
			// and column 2 is the details. Any other index gets an empty string.
			case 0: return owner.dateFormat.format(item.getDate());
			case 1: return item.getMessage();
			case 2: return item.getDetails();
		}
		return "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex==0) {
			ScanLogItem item = (ScanLogItem)element;
			// DEBUG and TRACE share the trace icon. A severity without a case here falls through
			// to null, as do all columns other than 0.
			switch (item.getSeverity()) {
			case DEBUG:
			case TRACE: return ImageCache.getInstance().getImage(ImageKey.STATUS_TRACE_16X16);
			case INFO: return ImageCache.getInstance().getImage(ImageKey.STATUS_INFO_16X16);
			case WARNING: return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
			case ERROR: return ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16);
			}
		}
		return null;
	}
}
