/*
 * Reacts to a selection in the owner's filter combo. Any item other than a fixed placeholder loads
 * the chosen filter set through the owner. The placeholder instead disables the delete button and
 * sets the owner's selectedIndex to 0. The placeholder text is built once in the static block.
 */
package com.prilevan.permissionanalyzer.application.parts;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class FilterPermissionPart$1 extends SelectionAdapter {
    final FilterPermissionPart owner;
    private static final String placeholderItem;

    static {
        String encoded = "";
        char[] chars = encoded.toCharArray();
        if (chars.length == 1)
        {
            chars[0] = (char)(chars[0] ^ 39);
        }
        int keyIndex = 0;
        for (; chars.length > keyIndex; keyIndex++)
        {
            char key;
            // Each character is XORed with a key picked by its index modulo 5, so index 5 reuses
            // the key of index 0.
            switch (keyIndex % 5)
            {
                case 0: key = 12; break;
                case 1: key = 2; break;
                case 2: key = 5; break;
                case 3: key = 3; break;
                default: key = 39; break;
            }
            chars[keyIndex]=(char)(chars[keyIndex]^key);
        }
        String str = new String(chars);
        str = str.intern();
        placeholderItem = str;
    }

    FilterPermissionPart$1(FilterPermissionPart part) {
        super();
        owner = part;
    }

    @Override
    public void widgetSelected(SelectionEvent e)
    {
        if (!owner.filterCombo.getItem(owner.filterCombo.getSelectionIndex()).equals(placeholderItem))
        {
            owner.selectFilterSet(owner.getSelectedFilterSet());
        }
        else
        {
            owner.deleteButton.setEnabled(false);
            owner.selectedIndex = 0;
        }
    }
}
