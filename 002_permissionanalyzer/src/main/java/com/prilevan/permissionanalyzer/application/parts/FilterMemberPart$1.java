/*
 * Reacts to a choice in the part's filter combo: choosing any entry other than the fixed default
 * label loads the selected filter set, while choosing the default disables the delete button and
 * resets the stored index to 0.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterMemberPart$1 extends SelectionAdapter {
    final FilterMemberPart part;
    /**
     * Built once at class load through the two helpers below; the match in widgetSelected uses
     * equals, so it does not depend on interning.
     */
    private static final String defaultItemLabel = xorDecodeToString(toMaskedChars(""));

    FilterMemberPart$1(FilterMemberPart part) { this.part = part; }

    @Override
    public void widgetSelected(SelectionEvent e) {
        if (!part.filterCombo.getItem(part.filterCombo.getSelectionIndex()).equals(FilterMemberPart$1.defaultItemLabel)) {
            part.selectFilterSet(part.getSelectedSet());
        } else {
            part.deleteButton.setEnabled(false);
            part.selectedIndex = 0;
        }
    }

    private static char[] toMaskedChars(String value) {
        char[] chars = value.toCharArray();
        if (chars.length == 1) chars[0] ^= 0x52;
        return chars;
    }

    /**
     * XORs each char in place with a key chosen by its index modulo 5, so the key pattern repeats
     * every five chars, then returns the interned string.
     */
    private static String xorDecodeToString(char[] encoded) {
        for (int i = 0, n = encoded.length; i < n; i++) {
            switch (i % 5) {
                case 0: encoded[i] ^= 0x02; break;
                case 1: encoded[i] ^= 0x76; break;
                case 2: encoded[i] ^= 0x73; break;
                case 3: encoded[i] ^= 0x41; break;
                default: encoded[i] ^= 0x52; break;
            }
        }
        return new String(encoded).intern();
    }
}
