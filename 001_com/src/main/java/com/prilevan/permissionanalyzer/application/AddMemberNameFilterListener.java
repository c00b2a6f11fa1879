/*
 * Asks the user for a member-name or member-group-name pattern and adds a matching Filter to the
 * group panel. The panel's mode and CounterHolder.flag choose the dialog title, message and filter
 * type. A return code of 3 or 4 may show a warning and then runs FilterStore.validate on the
 * existing filters; only if that check passes is the filter added and the viewer refreshed. All
 * labels come from a table decoded when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddMemberNameFilterListener extends SelectionAdapter {
	
	final GroupFilterPanel panel;
	
	/**
	 * Indexes 5 and 3 are the title and message for the member-name case, and 4 and 2 for the
	 * group-name case; 0 and 1 are the warning title and text.
	 */
	private static final String[] filterLabels = new String[] {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};

	AddMemberNameFilterListener(GroupFilterPanel panel) {
		this.panel = panel;
	}
	
	@Override
	public void widgetSelected(SelectionEvent e) {
		// Read once so that every check in this call sees the same value.
		int flag = CounterHolder.flag;
		boolean disableTableCondition = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		// True in the two PARTICULAR_MEMBERS modes. Only this branch can pick MEMBER_NAME, and
		// only while flag is 0.
		boolean ou = panel.getMode().equals(CounterHolder.ONLY_PARTICULAR_MEMBERS)
				|| panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
		String title, message;
		Filter.FilterType filterType;
		if (ou) {
			title = filterLabels[5];
			message = filterLabels[3];
			filterType = Filter.FilterType.MEMBER_NAME;
			// A non-zero flag switches the member-name case to the same labels and
			// MEMBER_GROUP_NAME type that the else branch uses.
			if (flag != 0) {
				title = filterLabels[4];
				message = filterLabels[2];
				filterType = Filter.FilterType.MEMBER_GROUP_NAME;
			}
		}
		else { 
			title = filterLabels[4];
			message = filterLabels[2]; 
			filterType = Filter.FilterType.MEMBER_GROUP_NAME;
		}
		InputDialog dialog = new WildcardInputDialog(
				Display.getCurrent().getActiveShell(), title, message,
				disableTableCondition, !disableTableCondition);
		int returnCode = dialog.open();
		if (returnCode == 3
				|| returnCode == 4) {
			if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), 
						filterLabels[0], filterLabels[1]);
				// With a zero flag the warning ends the method; with any other value processing
				// continues to validation.
				if (flag == 0) {
					return;
				}
			}
			// The filter is added only when validate returns true for the current list. Its
			// boolean argument comes from the mode-derived condition, not from the return code.
			if (FilterStore.validate(panel.filters, true)) {
				Filter filter = new Filter(filterType,
						disableTableCondition, dialog.getValue(), dialog.getValue());
				panel.filters.add(filter);
				panel.filterViewer.refresh();
			}
		}
	}
	
	/**
	 * Only a one-character literal is XORed, with 5; other literals are copied unchanged.
	 */
	private static char[] toXorChars(final String value) {
		char[] charArray = value.toCharArray();
		if (charArray.length == 1) {
			charArray[0] ^= 5;
		}
		return charArray;
	}
	
	// Decodes a literal with a repeating five-key XOR
	private static String xorDecode(final char[] input) {
		for (int i = 0; i < input.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 112;
				break;
			case 1:
				key = 104;
				break;
			case 2:
				key = 8;
				break;
			case 3:
				key = 78;
				break;
			default:
				key = 5; 
				break;
			}
			input[i] = (char) (input[i] ^ key);
		}
		return new String(input).intern();
	}
	
}
