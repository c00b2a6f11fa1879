/*
 * Handles a press on a FilterPanel3 button by asking for a folder-name pattern in a
 * WildcardInputDialog, then appending a FOLDER_NAME Filter to the panel's filter list and
 * refreshing its table. The dialog's two flags come from the panel state: the two NO_PARTICULAR
 * scopes set the first flag and clear the second. The dialog and warning texts sit in a static
 * array that is built once, at class load, by passing each literal through toCharsXor and then
 * fromCharsXor.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddFolderFilterListener extends SelectionAdapter {
    final FilterPanel3 panel;

    /**
     * The handler uses index 0 for the dialog title, 2 for its label, and 1 and 3 for the
     * warning's title and message.
     */
    private final static String[] dialogTexts = {
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor(""))};

    AddFolderFilterListener(FilterPanel3 panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // This is true for either NO_PARTICULAR_GROUP_MEMBERS or NO_PARTICULAR_MEMBERS, and false
        // for every other state.
        boolean nonParticular = panel.getState().equals(AccessScope.NO_PARTICULAR_GROUP_MEMBERS) ||
                panel.getState().equals(AccessScope.NO_PARTICULAR_MEMBERS);
        InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), dialogTexts[0],
                dialogTexts[2], nonParticular, !nonParticular);
        int result = dialog.open();

        // Only return codes 3 and 4 lead to a new filter; any other code ends the handler with the
        // list unchanged.
        if (result == 3 || result == 4) {
            // If the value passes neither contains test, the user is warned. Outside strict mode
            // the handler stops there; in strict mode it goes on and adds the filter anyway.
            if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
                MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialogTexts[1], dialogTexts[3]);

                if (!AccessScope.strictMode) {
                    return;
                }
            }

            // The boolean argument is result == 3, so code 3 gives true and code 4 gives false.
            // The entered value is passed as both text arguments, and the refresh makes the new
            // row appear in the table.
            panel.filters.add(new Filter(Filter.FilterType.FOLDER_NAME, result == 3, dialog.getValue(), dialog.getValue()));
            panel.filterTable.refresh();
        }
    }

    /**
     * Returns the characters of text; only a one-character text has that character XORed with
     * 0x55.
     */
    private static char[] toCharsXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    // Decodes the text with a five-byte repeating XOR key
    private static String fromCharsXor(char[] chars) {
        // Changes the array in place. Position i uses key (10, 26, 82, 17, 85)[i % 5], so index 7
        // takes 7 % 5 = 2 and key 82. Interning makes equal results share one String instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 10;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 82;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
