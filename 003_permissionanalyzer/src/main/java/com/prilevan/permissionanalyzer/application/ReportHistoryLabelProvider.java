/*
 * Labels table rows of ReportHistory entries. Column text comes from the entry's getters, from the
 * report name looked up through ReportCache, from the page's date format or from a static string
 * table built at class load. Columns 0 and 2 also get a status icon chosen from the entry's
 * source, row count and file size.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportHistory;
import com.prilevan.permissionanalyzer.data.util.ReportCache;

import org.eclipse.swt.graphics.Image;

class ReportHistoryLabelProvider extends BaseLabelProvider {

	final FlagHolderPage flagPage;

	ReportHistoryLabelProvider(FlagHolderPage page) {
		flagPage = page;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		ReportHistory history = (ReportHistory)element;
		switch(columnIndex) {
		case 0:
			return flagPage.dateFormat.format(history.getCreatedAt());
		case 1:
			try {
				return String.valueOf(ReportCache.getReport(history.getReportId()).getName());
			} catch(DBException e) {
				return labels[1] + history.getReportId();
			}
		case 2:
			// A zero file size leaves the status column blank. Otherwise a null source, or one not
			// equal to labels[2] ignoring case, gives labels[3]. A matching source gives labels[6]
			// when the row count reaches the file size (for example 50 rows against size 50) and
			// labels[5] below it.
			if(history.getFileSize() == 0) {
				return "";
			}
			if(history.getSource() == null || !history.getSource().equalsIgnoreCase(labels[2])) {
				return labels[3];
			} else if(history.getRowCount() >= history.getFileSize()) {
				return labels[6];
			} else {
				return labels[5];
			}
		case 3:
			return String.valueOf(history.getRowCount());
		case 4:
			return String.valueOf(history.getFileSize());
		case 5:
			if(history.isArchived()) {
				return labels[4];
			} else {
				return Report.formatType(history.getReportType());
			}
		case 6:
			return history.getSource();
		case 7:
			return history.getFilePath();
		case 8:
			return history.getTitle();
		}
		return "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0 || columnIndex == 2) {
			ReportHistory history = (ReportHistory)element;
			// The icon compares the source with labels[0] rather than labels[2]. A matching source
			// shows a warning once the rows reach a positive file size and a valid mark otherwise,
			// so a zero size shows valid.
			if(history.getSource() != null && history.getSource().equalsIgnoreCase(labels[0])) {
				if(history.getRowCount() >= history.getFileSize() && history.getFileSize() > 0) {
					return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.VALID_16X16);
				}
			} else {
				return ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16);
			}
		}
		return null;
	}

	private static final String[] labels = {
		decodeString(toKeyChars("")),		//0
		decodeString(toKeyChars("")),		//1
		decodeString(toKeyChars("")),		//2
		decodeString(toKeyChars("")),		//3
		decodeString(toKeyChars("")),		//4
		decodeString(toKeyChars("")),		//5
		decodeString(toKeyChars(""))		//6
	};

	private static char[] toKeyChars(String s) {
		char[] data = s.toCharArray();
		if(data.length == 1) {
			data[0] ^= 87;
		}
		return data;
	}

	private static String decodeString(char[] data) {
		for(int i = 0, l = data.length; i < l; i++) {
			data[i] ^= (i%5) == 0 ? 87 : (i%5) == 1 ? 25 : (i%5) == 2 ? 97 : (i%5) == 3 ? 24 : 87;
		}
		return new String(data).intern();
	}
}
