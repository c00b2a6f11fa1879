/*
 * Supplies the text and icons for the report table in ReportDialog2. Column 1 shows a status
 * derived from the report's limit, last run and count; getColumnText and getColumnImage apply the
 * same checks in the same order, so the text and icon agree. The date column uses the view's
 * dateFormat, and the column 0 icon follows the view's policy mode.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Report;

import org.eclipse.swt.graphics.Image;

class ReportLabelProvider extends BaseLabelProvider {

	ReportLabelProvider(ReportDialog2 view) {
		reportView = view;
	}

	final ReportDialog2 reportView;

	public String getColumnText(Object element, int columnIndex) {
		String value = "";
		final Report r = (Report) element;
		switch (columnIndex) {
		case 0:
			value = r.getName();
			break;
		case 1:
			// Status rule: a limit of 0 shows nothing, a report that never ran gives strings[1], a
			// count at or over the limit gives strings[2], and anything else gives strings[0].
			// Example: with a limit of 10, a count of 10 after a run has reached the limit.
			if (r.getLimit() == 0) {
				value = "";
			} else if (r.getLastRun() == null) {
				value = ReportLabelProvider.strings[1];
			} else if (r.getCount().intValue() >= r.getLimit()) {
				value = ReportLabelProvider.strings[2];
			} else {
				value = ReportLabelProvider.strings[0];
			}
			break;
		case 2:
			value = String.valueOf(r.getCount());
			break;
		case 3:
			value = String.valueOf(r.getLimit());
			break;
		case 4:
			value = Report.toDisplayText(r.getPrimaryOption());
			break;
		case 5:
			value = Report.toDisplayText(r.getSecondaryOption());
			break;
		case 6:
			// A report that never ran gets an empty cell instead of a formatted date.
			value = r.getLastRun() != null
					? reportView.dateFormat.format(r.getLastRun())
					: "";
			break;
		case 7:
			value = r.getDescription() != null
					? r.getDescription()
					: "";
			break;
		}
		return value;
	}

	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
			if (this.reportView.policyMode) {
				return ImageCache.getInstance().getImage(ImageKey.POLICY_16X16);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.REPORT_16X16);
			}
		} else if (columnIndex == 1) {
			Report report = (Report) element;
			// Must mirror the checks in getColumnText column 1: unknown when never run, warning
			// when the count reaches the limit, valid otherwise.
			if (report.getLimit() == 0) {
				return null;
			} else if (report.getLastRun() == null) {
				return ImageCache.getInstance().getImage(ImageKey.POLICY_STATUS_UNKNOWN_16X16);
			} else if (report.getCount().intValue() >= report.getLimit()) {
				return ImageCache.getInstance().getImage(ImageKey.STATUS_WARNING_16X16);
			} else {
				return ImageCache.getInstance().getImage(ImageKey.VALID_16X16);
			}
		} else {
			return null;
		}
	}

	// Decodes the obfuscated string constants.
	private static char[] toXorChars(String s) {
		// A one-character input gets an extra XOR with 3; other input passes through unchanged.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 3;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key chosen by its position modulo 5 (90, 49, 106, 61, 3),
	 * then interns the result.
	 */
	private static String decodeXor(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 90;
				break;
			case 1:
				key = 49;
				break;
			case 2:
				key = 106;
				break;
			case 3:
				key = 61;
				break;
			default:
				key = 3;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	/**
	 * Status texts for column 1, indexed as in getColumnText.
	 */
	private static final String[] strings = { decodeXor(toXorChars("")), decodeXor(toXorChars("")),
			decodeXor(toXorChars("")) };
}
