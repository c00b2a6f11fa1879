/*
 * Menu action that asks for a wildcard pattern and, when it is accepted, appends a member-name
 * filter to the shared application filter list. It then refreshes the member viewer and flags the
 * part dirty so the change can be saved. The dialog and warning texts are built once at class
 * load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$11$1 extends Action {
    final FilterMemberPart$11 listener;
    /**
     * Indices 3 and 0 feed the input dialog, and 2 and 1 are the warning's title and message, in
     * the order they are passed below.
     */
    private static final String[] dialogTexts = {
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars(""))
    };

    FilterMemberPart$11$1(FilterMemberPart$11 listener) { this.listener = listener; }

    @Override
    public void run() {
        InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), dialogTexts[3], dialogTexts[0], false);
        int ok = dialog.open();

        // Codes 3 and 4 both add a filter, but the include flag is true only for 3, so code 4
        // yields an exclusion; the entered text is passed as both the filter value and its label.
        if(ok == 3 || ok == 4) {
            if (dialog.getValue().contains("") || dialog.getValue().contains("")) {
                ApplicationContext.getInstance().getFilters().add(new Filter(Filter.FilterType.MEMBER_NAME, (ok == 3), dialog.getValue(), dialog.getValue()));
                listener.part.memberViewer.refresh();
                listener.part.dirtyable.setDirty(true);
            } else {
                MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialogTexts[2], dialogTexts[1]);
            }
        }
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x46;
        return chars;
    }

    private static String xorDecodeToString(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            switch (i % 5) {
                case 0: encoded[i] ^= 0x4D; break;
                case 1: encoded[i] ^= 0x70; break;
                case 2: encoded[i] ^= 0x65; break;
                case 3: encoded[i] ^= 0x08; break;
                default: encoded[i] ^= 0x46; break;
            }
        }
        return new String(encoded).intern();
    }
}
