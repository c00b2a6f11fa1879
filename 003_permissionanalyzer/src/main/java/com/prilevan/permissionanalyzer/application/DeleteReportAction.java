/*
 * Deletes a report once the user confirms. It first deletes the report's filters and filter sets,
 * then its history rows, and only then the report itself. It then removes the selected row from
 * the owning dialog's report list and refreshes that list's viewer. A DBException is logged and
 * shown in an error dialog.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;
import com.prilevan.permissionanalyzer.data.ReportHistory;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;

class DeleteReportAction extends Action {
	/**
	 * Built once when the class loads: each literal goes through xorChars and then decodeString,
	 * and run picks the entries by index.
	 */
	private static final String[] messages = { decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")), decodeString(xorChars("")),
			decodeString(xorChars("")) };

	private final Report report;
	final ReportMenuListener menuListener;

	/**
	 * Creates an {@link DeleteReportAction} to remove report from the list
	 *
	 * @param report  {@link Report} selected
	 */
	DeleteReportAction(ReportMenuListener menuListener, Report report) {
		this.menuListener = menuListener;
		this.report = report;
	}

	@Override
	public void run() {
		boolean flag = RuntimeFlags.flag;
		try {
			// Nothing is deleted unless the confirmation dialog returns true.
			if (MessageDialogs.showMessage(MessageDialog.CONFIRM, messages[4], messages[2] + report.getName())) {

				// with the flag set, each loop takes a first element without checking hasNext() again
				Iterator filters = Filter.findWhere(messages[0], new Object[] { report.getId() }).iterator();
				boolean skipCheck = flag && filters.hasNext();
				while (skipCheck || filters.hasNext()) {
					skipCheck = false;
					((Filter) filters.next()).delete();
				}

				// Dependent rows are deleted before report.delete(), so the report record goes
				// last.
				Iterator reportFilterSets = ReportFilterSet.findWhere(messages[3], new Object[] { report.getId() }).iterator();
				skipCheck = flag && reportFilterSets.hasNext();
				while (skipCheck || reportFilterSets.hasNext()) {
					skipCheck = false;
					((ReportFilterSet) reportFilterSets.next()).delete();
				}

				ReportHistory.deleteWhere(messages[6], report.getId());
				report.delete();

				// The list entry that gets removed is chosen by the table's current selection
				// index, not by matching the report object.
				ReportMenuListener.ownerOf(menuListener).reports.remove((ReportMenuListener.ownerOf(menuListener).listViewer.getTable().getSelectionIndex()));

				ReportMenuListener.ownerOf(menuListener).listViewer.refresh();
			}

		} catch (DBException e) {
			PolicyReportDialog.logger.error(messages[1], e);
			MessageDialog.openError(null, messages[7], messages[5] + e.getMessage());
		}
	}

	private static char[] xorChars(String e) {
		char[] chars = e.toCharArray();
		// Only a one-character input is XORed with 33 here; any longer input passes through
		// unchanged.
		if (chars.length == 1) {
			chars[0] ^= 33;
		}
		return chars;
	}

	/**
	 * Runs actual decoding of a binary encoded string.
	 * 
	 * @param cipher               the cipher text in the form {@code char[]}
	 * @return the plain text in plain {@code String}
	 */
	private static String decodeString(final char[] cipher) {
		final int s = cipher.length;
		char[] pt = cipher;
		char[] allowedKeys = { 91, 55, 4, 85, 33 };
		// Each char is XORed with allowedKeys[i % 5], so the key cycles: index 6 uses
		// allowedKeys[1]. pt is the same array as cipher, so the input array is changed in place.
		for (int i = 0, m; s > i; i++) {
			m = i % allowedKeys.length;
			pt[i] ^= allowedKeys[m];
		}
		return new String(pt).intern();
	}
}
