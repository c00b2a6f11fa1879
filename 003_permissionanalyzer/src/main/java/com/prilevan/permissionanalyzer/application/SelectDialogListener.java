/*
 * Lets the user pick an entry in an AclDetailsDialog and copies its display form into the search
 * dialog's search field. The dialog's heading and description come from a two-entry string table
 * filled at class load; cancelling leaves the field unchanged.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class SelectDialogListener extends SelectionAdapter {
    private static final String[] strings;
    final SearchDialog owner;

    static {
        String[] values = new String[2];
        values[0] = xorDecode(toXorChars(""));
        values[1] = xorDecode(toXorChars(""));
        strings = values;
    }

    SelectDialogListener(SearchDialog owner) {
        this.owner = owner;
    }

    public void widgetSelected(SelectionEvent event) {
        AclDetailsDialog selectDialog = new AclDetailsDialog(this.owner.getShell(), null);
        selectDialog.setHeading(strings[1]);
        selectDialog.setDescription(strings[0]);
        if (selectDialog.open() == Window.OK) {
            // getSelectedItem is read only after OK, and toDisplayString(true) gives the text
            // placed in the field.
            this.owner.searchText.setText(selectDialog.getSelectedItem().toDisplayString(true));
        }
    }

    /**
     * Only a one-character string is XORed with 66 first; other lengths pass through unchanged.
     */
    private static char[] toXorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 66);
        }
        return chars;
    }

    /**
     * The key is picked from 71, 19, 112, 86 and 66 by index modulo 5, so index 5 reuses 71; the
     * interned result is returned.
     */
    private static String xorDecode(char[] chars) {
        char[] buffer = chars;
        for (int i = 0; i < buffer.length; i++) {
            int key;
            char c = buffer[i];
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 19;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 66;
                    break;
            }
            buffer[i] = (char) (key ^ c);
        }
        return new String(buffer).intern();
    }
}
