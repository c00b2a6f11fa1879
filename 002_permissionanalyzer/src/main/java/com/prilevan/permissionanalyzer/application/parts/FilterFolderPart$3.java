/*
 * Handles the delete button for the filter set chosen in the combo. After the user confirms, it
 * looks up report links to that set. If any exist, their report names are listed in an error
 * dialog and the set is kept. Otherwise the set is deleted from the database, dropped from the
 * part's list and combo, and the filters and controls are reset. A database error ends in an error
 * dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.DBException;
import com.prilevan.permissionanalyzer.data.FilterSet;
import com.prilevan.permissionanalyzer.data.Report;
import com.prilevan.permissionanalyzer.data.ReportFilterSet;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterFolderPart$3 extends SelectionAdapter {
	final FilterFolderPart outer;
	private static final String[] dialogTexts = {
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")),
			xorToString(toXorChars("")), xorToString(toXorChars("")) };

	FilterFolderPart$3(FilterFolderPart part) {
		this.outer = part;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (MessageDialog.openQuestion(Display.getCurrent()
				.getActiveShell(), dialogTexts[0], dialogTexts[1] + this.outer
				.getSelectedFilterSet()
				.getName() + "")) {
			try {
				FilterSet filterSet = this.outer.getSelectedFilterSet();
				StringBuilder reportNames = new StringBuilder();
				// Links are found by the set's id, using the query text in entry 4.
				List<ReportFilterSet> reportFilterSets = ReportFilterSet.findWhere(
						dialogTexts[4], filterSet.getId());
				/** A filter set still used by reports is not deleted */
				for (ReportFilterSet reportFilterSet : reportFilterSets) {
					// Each link's getFilterType value is passed to Report.findById as a report id.
					// Names are joined with entry 6 between them, so two reports give name1 +
					// separator + name2.
					Report report = Report.findById(reportFilterSet.
							getFilterType());
					if (reportNames.length() > 0) {
						reportNames.append(dialogTexts[6]);
					}
					reportNames.append(report.getName());
				}
				if (reportNames.length() > 0) {
					MessageDialog.openError(null, dialogTexts[2], dialogTexts[3]
							+ reportNames.toString());
					return;
				}

				// Order matters: the combo entry is removed by the current selection index before
				// resetFilters runs, because resetFilters selects index 0 and would move that
				// selection.
				FilterSet.delete(filterSet.getId());
				this.outer.filterSets.remove(filterSet);
				this.outer.folderCombo.remove(this.outer.folderCombo.getSelectionIndex());
				this.outer.resetFilters();

			} catch (DBException e1) {
				MessageDialog.openError(null, dialogTexts[5], dialogTexts[7]
						+ e1.getMessage());
			}
		}
	}

	/** Reverses the XOR encoding of a string constant (first step). */
	private static char[] toXorChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x41;
		}
		return chars;
	}

	/** Reverses the XOR encoding of a string constant (second step). */
	private static String xorToString(char[] ca) {
		for (int i = 0, j = ca.length; i < j; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 59;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 46;
					break;
				case 3:
					key = 9;
					break;
				default:
					key = 65;
					break;
			}
			ca[i] ^= key;
		}
		return new String(ca).intern();
	}
}
