/*
 * Menu action that opens an export dialog over the member viewer with the owner-ID filter type and
 * an extra message text, then flags the part dirty when the dialog returns code 3 or 4.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ExportDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$11$2 extends Action {
    final FilterMemberPart$11 listener;
    /**
     * Built once at class load and applied before open, so the dialog shows it from the start.
     */
    private static final String ownerDialogText = xorDecodeToString(toMaskedChars(""));

    FilterMemberPart$11$2(FilterMemberPart$11 listener) { this.listener = listener; }

    @Override
    public void run() {
        ExportDialog dialog = new ExportDialog(Display.getCurrent().getActiveShell(), listener.part.memberViewer, Filter.FilterType.OWNER_ID, false, true, true);
        dialog.setMessageText(ownerDialogText);
        int ok = dialog.open();
        if(ok == 3 || ok == 4) {
            listener.part.dirtyable.setDirty(true);
        }
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x09;
        return chars;
    }

    /**
     * XORs each char in place with one of five keys, picked by the char's index modulo 5, and
     * interns the resulting string.
     */
    private static String xorDecodeToString(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            switch (i % 5) {
                case 0: encoded[i] ^= 0x7A; break;
                case 1: encoded[i] ^= 0x4C; break;
                case 2: encoded[i] ^= 0x71; break;
                case 3: encoded[i] ^= 0x78; break;
                default: encoded[i] ^= 0x09; break;
            }
        }
        return new String(encoded).intern();
    }
}
