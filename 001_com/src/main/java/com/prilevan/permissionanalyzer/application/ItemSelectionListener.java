/*
 * Shows an information dialog when a scope item is selected. The selected widget's attached data
 * is looked up in the panel's shared static scopeInfos table, and the result becomes the dialog
 * text under a fixed title built once at class load.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Widget;

class ItemSelectionListener extends SelectionAdapter {
    private static final String key = decodeString(prepareChars(""));

    final PermissionScopePanel permissionScopePanel;

    ItemSelectionListener(final PermissionScopePanel permissionScopePanel) {
        this.permissionScopePanel = permissionScopePanel;
    }

    @Override
    public void widgetSelected(final SelectionEvent event) {
        Widget w = event.widget;
        // The widget's data must be a CounterHolder; any other object makes this cast throw
        // ClassCastException.
        String msg = PermissionScopePanel.scopeInfos
                .get((CounterHolder) w.getData());
        MessageDialogs.showMessage(MessageDialog.INFORMATION, key, msg);
    }

	/**
	 * XORs each char in place with one of five values picked by its index mod 5, so index 7 uses
	 * 22; the result is interned.
	 */
	private static String decodeString(char[] c) {
		int i = 0, len = c.length;
		while (i < len) {
			int x;
			switch (i % 5) {
			case 0:
				x = 40;
				break;
			case 1:
				x = 1;
				break;
			case 2:
				x = 22;
				break;
			case 3:
				x = 108;
				break;
			default:
				x = 124;
			}
			c[i] ^= x;
			i++;
		}
		return (new String(c)).intern();
	}

	private static char[] prepareChars(String string) {
    	char[] chars = string.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 124;
		}
		return chars;
	}
}
