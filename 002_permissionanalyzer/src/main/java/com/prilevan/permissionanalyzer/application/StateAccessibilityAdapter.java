/*
 * Answers accessibility name, shortcut and help queries for an expandable DialogBase control. The
 * name is one of two SWT messages, chosen by the expanded state. The shortcut is a fixed text, and
 * help is the dialog's tooltip.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class StateAccessibilityAdapter extends AccessibleAdapter
{
    final DialogBase dialog;
    /**
     * labels[1] and labels[2] are keys passed to SWT.getMessage, while labels[0] is returned as
     * the shortcut text as it stands.
     */
    private static final String[] labels = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    StateAccessibilityAdapter(DialogBase dialog1)
    {
        dialog = dialog1;
    }

    public void getName(AccessibleEvent e)
    {
        // The state is read at each query, so the name always matches the current expanded state.
        String name = dialog.isExpanded() ? SWT.getMessage(labels[1]) : SWT.getMessage(labels[2]);
        e.result = name;
    }

    public void getKeyboardShortcut(AccessibleEvent e)
    {
        e.result = labels[0];
    }

    public void getHelp(AccessibleEvent e)
    {
        e.result = dialog.getToolTipText();
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s)
    {
        // A one-character string has its only character XORed once; other lengths are left
        // unchanged.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x10;
        }
        return chars;
    }

    /**
     * XORs each character with a key that repeats every five positions and interns the resulting
     * string.
     */
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 100;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
