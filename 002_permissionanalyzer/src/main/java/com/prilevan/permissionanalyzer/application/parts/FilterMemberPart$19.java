/*
 * Handles a button that asks for a wildcard group-name pattern. If the pattern is accepted and
 * allowed, it appends a member-group-name filter to the shared application filter list, refreshes
 * the OU viewer and flags the part dirty. A pattern that fails the substring check shows a warning
 * instead, and nothing is added.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$19 extends SelectionAdapter {
    final FilterMemberPart part;
    /**
     * Indices 3 and 1 feed the input dialog, and 0 and 2 are the warning's title and message.
     */
    private static final String[] dialogTexts = {
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars("")),
        xorDecodeToString(toMaskedChars(""))
    };

    FilterMemberPart$19(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {
        InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), dialogTexts[3], dialogTexts[1], false);
        int ok = dialog.open();

        // The include flag is true only for code 3, so code 4 adds the same pattern as an
        // exclusion.
        if(ok == 3 || ok == 4) {
            if (dialog.getValue().contains("") || dialog.getValue().contains("")) {
                // The application context decides from the current filters whether one more may be
                // added; when it refuses, nothing is added and no message is shown here.
                if (ApplicationContext.canAddFilter(ApplicationContext.getInstance().getFilters(), true)) {
                    ApplicationContext.getInstance().getFilters().add(new Filter(Filter.FilterType.MEMBER_GROUP_NAME, (ok == 3), dialog.getValue(), dialog.getValue()));
                    part.ouViewer.refresh();
                    part.dirtyable.setDirty(true);
                }
            } else {
                MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialogTexts[0], dialogTexts[2]);
            }
        }
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x62;
        return chars;
    }

    /**
     * XORs chars in place, choosing one of five keys by index modulo 5, and returns the interned
     * string.
     */
    private static String xorDecodeToString(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            switch (i % 5) {
                case 0: encoded[i] ^= 0x02; break;
                case 1: encoded[i] ^= 0x0A; break;
                case 2: encoded[i] ^= 0x05; break;
                case 3: encoded[i] ^= 0x60; break;
                default: encoded[i] ^= 0x62; break;
            }
        }
        return new String(encoded).intern();
    }
}
