/*
 * Handles a press on a PermissionFilterPanel button by prompting for a member or group-name
 * pattern and adding a matching Filter to the panel's list. The panel scope picks the dialog texts
 * and the filter type, and the shared AccessScope.strictMode flag can override that choice. The
 * new filter is added only when ApplicationContext.canAddFilter allows it; after that, the viewer
 * is refreshed. Texts are built once at class load through toCharsXor and fromCharsXor.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ApplicationContext;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class AddMemberFilterListener extends SelectionAdapter {
    final PermissionFilterPanel panel;

    /**
     * The handler uses indexes 1 and 4 as member title and label, 2 and 5 as group title and
     * label, and 3 and 0 as warning title and message.
     */
    private final static String[] dialogTexts = {
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor("")),
            fromCharsXor(toCharsXor(""))
    };

    AddMemberFilterListener(PermissionFilterPanel panel) {
        this.panel = panel;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        // Reads the static flag once, so both the text choice and the warning path see the same
        // value during one press.
        boolean strict = AccessScope.strictMode;

        boolean nonParticular = panel.getScope().equals(AccessScope.NO_PARTICULAR_GROUP_MEMBERS) ||
                panel.getScope().equals(AccessScope.NO_PARTICULAR_MEMBERS);
        // This is true for ONLY_PARTICULAR_MEMBERS or NO_PARTICULAR_MEMBERS. Only then are the
        // member-name texts and the MEMBER_NAME type chosen.
        boolean particularGroups = panel.getScope().equals(AccessScope.ONLY_PARTICULAR_MEMBERS) ||
                panel.getScope().equals(AccessScope.NO_PARTICULAR_MEMBERS);

        String titleText;
        String labelText;
        Filter.FilterType filterType;

        if (particularGroups) {
            titleText = dialogTexts[1];
            labelText = dialogTexts[4];
            filterType = Filter.FilterType.MEMBER_NAME;

            // In strict mode, this branch ends with the same group-name texts and
            // MEMBER_GROUP_NAME type as the else branch.
            if (strict) {
                titleText = dialogTexts[2];
                labelText = dialogTexts[5];
                filterType = Filter.FilterType.MEMBER_GROUP_NAME;
            }
        } else {
            titleText = dialogTexts[2];
            labelText = dialogTexts[5];
            filterType = Filter.FilterType.MEMBER_GROUP_NAME;
        }

        InputDialog dialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), titleText,
                labelText, nonParticular, !nonParticular);
        int result = dialog.open();

        // Only return codes 3 and 4 go on to a possible filter; any other code leaves the list
        // untouched.
        if (result == 3 || result == 4) {
            // If the value passes neither contains test, the user is warned, and the handler
            // returns unless strict mode is on.
            if (!dialog.getValue().contains("") && !dialog.getValue().contains("")) {
                MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialogTexts[3], dialogTexts[0]);

                if (!strict) {
                    return;
                }
            }

            // The boolean argument is nonParticular, taken from the scope and not from the
            // dialog's return code, and the entered value fills both text arguments. If
            // canAddFilter refuses, nothing is added and nothing is refreshed.
            if (ApplicationContext.canAddFilter(panel.filters, true)) {
                panel.filters.add(new Filter(filterType, nonParticular, dialog.getValue(),
                        dialog.getValue()));

                panel.viewer.refresh();
            }
        }
    }

    /**
     * Returns the characters of text; only a one-character text gets its character XORed with
     * 0x23.
     */
    private static char[] toCharsXor(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x23;
        }
        return chars;
    }

    // Decodes the text with a five-byte repeating XOR key
    private static String fromCharsXor(char[] chars) {
        // Changes the array in place with key (37, 71, 92, 11, 35)[i % 5]; for example, index 5
        // wraps to 5 % 5 = 0 and uses 37. Equal results are interned to one instance.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 11;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
