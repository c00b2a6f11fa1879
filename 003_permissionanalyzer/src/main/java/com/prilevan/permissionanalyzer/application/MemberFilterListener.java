/*
 * Asks for a member or group name pattern and adds it as a filter to a member filter panel. The
 * panel mode together with CounterHolder.flag picks the dialog title, prompt and filter type. A
 * wildcard input dialog then collects the value. The filter is appended only when
 * FilterStore.validate accepts the panel's current list, and after that the viewer is refreshed.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class MemberFilterListener extends SelectionAdapter {
	
	final MemberFilterPanel panel;
	
    MemberFilterListener(MemberFilterPanel panel) {
		this.panel = panel;
	}
	
    @Override
	public void widgetSelected(SelectionEvent e) {
	
		// The flag is read once per event. It turns member filtering into group filtering, and it
		// also lets a warned input continue.
		boolean mode = CounterHolder.flag != 0;
    	boolean canExclude = panel.getMode().equals(CounterHolder.NO_PARTICULAR_GROUP_MEMBERS) || panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS);
    	
		String title;
		String query;
		Filter.FilterType filterType;
		
		// In the two member modes a MEMBER_NAME filter is built unless the flag is set, which
		// switches to the group title, prompt and MEMBER_GROUP_NAME. Every other mode uses the
		// group variant.
		if(
			panel.getMode().equals(CounterHolder.ONLY_PARTICULAR_MEMBERS)
			||
			panel.getMode().equals(CounterHolder.NO_PARTICULAR_MEMBERS)
		) {
			title = messages[1];
			query = messages[4];
			filterType = Filter.FilterType.MEMBER_NAME;
			
			if(mode) {
				title = messages[2];
				query = messages[5];
				filterType = Filter.FilterType.MEMBER_GROUP_NAME;
			}
		} else {
			title = messages[2];
			query = messages[5];
			filterType = Filter.FilterType.MEMBER_GROUP_NAME;
		}
		
		InputDialog inputDialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), title, query, canExclude, !canExclude); 
		int status = inputDialog.open();
		if(status == WildcardInputDialog.INCLUDE_RETURN_CODE || status == WildcardInputDialog.EXCLUDE_RETURN_CODE){
			if(!inputDialog.getValue().contains("") && !inputDialog.getValue().contains("")) {
				MessageDialog.openWarning(Display.getCurrent().getActiveShell(), messages[3], messages[0]);
				
				// With the flag at zero the warning aborts. Otherwise the value goes on to
				// validation.
				if(!mode)
					return;
			}
			// validate sees the list before the new filter is added, so the entered value is not
			// part of its input.
			if(FilterStore.validate(panel.filters, true)) {
				// The boolean argument is canExclude, which comes from the panel mode rather than
				// from the dialog's return status.
				panel.filters.add(new Filter(filterType, canExclude, inputDialog.getValue(), inputDialog.getValue())); 
				panel.viewer.refresh();
				}
		}
	}
    
    private static final String[] messages = new String[] {
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars("")),
        unmaskString(toMaskedChars(""))
    };
	
	// Reverses the XOR masking applied to the string constants
	private static final String unmaskString(final char[] maskedString) {
		int len = maskedString.length;
		char[] result = maskedString;
		for (int i = 0; len > i; i++) {
			// XOR keys cycle by index mod 5 through 99, 112, 8, 100, 61.
			result[i] = (char) (result[i] ^ ((i % 5) == 0 ? 99 : ((i % 5) == 1 ? 112 : ((i % 5) == 2 ? 8 : ((i % 5) == 3 ? 100 : 61)))));
		}
		return new String(result).intern();
	}
	
	private static final char[] toMaskedChars(final String cs) {
		char[] charString = cs.toCharArray();
		if (charString.length > 0) charString[0] = (char)(charString.length == 1 ? (charString[0] ^ 61) : charString[0]);
		return charString;
	}
}
