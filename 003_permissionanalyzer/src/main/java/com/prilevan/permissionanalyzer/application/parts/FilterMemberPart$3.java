/*
 * Handles the delete action for the filter set chosen in the owner part. After the user confirms,
 * it looks up the ReportFilterSet rows tied to the set's id and loads a Report for each row by its
 * filter id. If any report turns up, their names are joined into an error dialog and nothing is
 * deleted. Otherwise the set is deleted in the database, then removed from the owner's list and
 * combo, and the member filter is reset.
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

class FilterMemberPart$3 extends SelectionAdapter {
	final FilterMemberPart owner;

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Display.getCurrent() is non-null here because SWT delivers selection events on the UI
		// thread; answering no skips everything below.
		if (MessageDialog.openQuestion(Display.getCurrent().getActiveShell(),
				messages[0], messages[5] + owner.getSelectedFilterSet().getName() + "")) {
			try {
				FilterSet fs = owner.getSelectedFilterSet();
				// check whether reports use this set
				StringBuilder using = new StringBuilder();
				List<ReportFilterSet> finds = ReportFilterSet.findWhere(
						messages[3], new Object[] { fs.getId() });
				for (ReportFilterSet find : finds) {
					Report report = Report.findById(find.getFilterId());
					if (using.length() > 0) {
						using.append(messages[2]);
					}
					using.append(report.getName());
				}
				// inform user
				if (using.length() > 0) {
					MessageDialog.openError(null, messages[4],
							messages[6] + using.toString());
				} else { // delete it
					// The database delete runs first, so a DBException leaves the owner's list and
					// combo unchanged; the combo item removed is whichever one is selected at this
					// moment.
					FilterSet.delete(fs.getId());
					owner.filterSets.remove(fs);
					owner.filterCombo.remove(owner.filterCombo
							.getSelectionIndex());
					owner.resetMemberFilter();
				}
			} catch (DBException e1) {
				MessageDialog.openError(null, messages[1], messages[7]
						+ e1.getMessage());
			}
		}
	}

	/** Obfuscated strings. */
	private static final String[] messages = {
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")),
			decodeString(toXorChars("")) };

	private static char[] toXorChars(final String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 9;
		}
		return chars;
	}

	private static String decodeString(char[] text) {
		for (int i = 0, length = text.length; i < length; i++) {
			switch (i % 5) {
			case 0:
				text[i] ^= 21;
				break;
			case 1:
				text[i] ^= 70;
				break;
			case 2:
				text[i] ^= 91;
				break;
			case 3:
				text[i] ^= 64;
				break;
			default:
				text[i] ^= 9;
				break;
			}
		}
		return new String(text).intern();
	}

	FilterMemberPart$3(FilterMemberPart owner) {
		this.owner = owner;
	}
}
