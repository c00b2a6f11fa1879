/*
 * Labels table rows of Report objects for the report list dialog. Text comes from the report's
 * getters, the dialog's date format, Report.formatType or a static string table built at class
 * load. Icons appear in column 0 (policy or report, chosen by the dialog's policyMode flag),
 * column 1 (run status) and column 7 (status value). Null dates, statuses and descriptions show as
 * empty strings.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.graphics.Image;

class ReportLabelProvider extends BaseLabelProvider {

	final ReportListDialog reportDialog;

	ReportLabelProvider(ReportListDialog dialog) {
		reportDialog = dialog;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		Report report = (Report)element;
		switch(columnIndex) {
		case 0:
			return report.getName();
		case 1:
			// The status text is blank for a zero limit and labels[5] for a report that has never
			// run. A status equal to labels[3] ignoring case gives labels[4] once the result count
			// reaches the limit and labels[6] below it. Any other status gives labels[2]. For
			// example, limit 10, 12 results and a matching status give labels[4].
			if(report.getLimit() == 0) {
				return "";
			} else if(report.getLastRunDate() == null) {
				return labels[5];
			} else if(report.getStatus() != null && report.getStatus().equalsIgnoreCase(labels[3])) {
				if(report.getResultCount() >= report.getLimit()) {
					return labels[4];
				} else {
					return labels[6];
				}
			} else {
				return labels[2];
			}
		case 2:
			return String.valueOf(report.getResultCount());
		case 3:
			return String.valueOf(report.getLimit());
		case 4:
			return Report.formatType(report.getReportType());
		case 5:
			return Report.formatType(report.getSubType());
		case 6:
			return report.getLastRunDate() != null ? reportDialog.dateFormat.format(report.getLastRunDate()) : "";
		case 7:
			return report.getStatus() != null ? report.getStatus() : "";
		case 8:
			return report.getDescription() != null ? report.getDescription() : "";
		}
		return "";
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if(columnIndex == 0) {
			if(reportDialog.policyMode) {
				return ImageCache.getInstance().getImage(ImageKey.POLICY_16X16);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.REPORT_16X16);
			}
		} else if(columnIndex == 1) {
			Report report = (Report)element;
			// Unlike the text column, the icon does not check for a zero limit. With a run date
			// and a status matching labels[0], any non-negative result count meets a zero limit
			// and shows the warning icon.
			if(report.getLastRunDate() == null) {
				return ImageCache.getInstance().getImage(ImageKey.POLICY_STATUS_UNKNOWN_16X16);
			} else if(report.getStatus() != null && report.getStatus().equalsIgnoreCase(labels[0])) {
				if(report.getResultCount() >= report.getLimit()) {
					return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
				} else {
					return ImageCache.getInstance().getImage(ImageKey.VALID_16X16);
				}
			} else {
				return ImageCache.getInstance().getImage(ImageKey.STATUS_ERROR_16X16);
			}
		} else if(columnIndex == 7) {
			Report report = (Report)element;
			// An empty or null status gets the unknown icon, a status equal to labels[1] ignoring
			// case gets the valid icon, and any other status gets the warning icon.
			if(report.getStatus() == null || report.getStatus().isEmpty()) {
				return ImageCache.getInstance().getImage(ImageKey.POLICY_STATUS_UNKNOWN_16X16);
			} else if(report.getStatus() != null && report.getStatus().equalsIgnoreCase(labels[1])) {
				return ImageCache.getInstance().getImage(ImageKey.VALID_16X16);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
			}
		}
		return null;
	}

	private static final String[] labels = {
		decodeString(toKeyChars("")),								//0
		decodeString(toKeyChars("")),								//1
		decodeString(toKeyChars("")),								//2
		decodeString(toKeyChars("")),								//3
		decodeString(toKeyChars("")),								//4
		decodeString(toKeyChars("")),								//5
		decodeString(toKeyChars(""))								//6
	};

	private static char[] toKeyChars(String s) {
		char[] data = s.toCharArray();
		if(data.length == 1) {
			data[0] ^= 43;
		}
		return data;
	}

	private static String decodeString(char[] data) {
		for(int i = 0, l = data.length; i < l; i++) {
			data[i] ^= (i%5) == 0 ? 23 : (i%5) == 1 ? 116 : (i%5) == 2 ? 88 : (i%5) == 3 ? 14 : 43;
		}
		return new String(data).intern();
	}
}
