/*
 * Reports one of two message strings as the default accessible action of a dialog, choosing
 * between them by whether the dialog is primary. The two keys are built once, at class load, by
 * passing each constant through unmask and then decode. Each query then resolves the chosen key
 * through SWT.getMessage.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;

/**
 * Reports the default accessible action of the dialog.
 */
class AccessibleDefaultActionAdapter extends AccessibleControlAdapter {
    /**
     * Index 0 serves a primary dialog and index 1 any other dialog.
     */
    private static final String[] labels = new String[]{decode(unmask("")), decode(unmask(""))};

    final DialogBase dialog;

    AccessibleDefaultActionAdapter(DialogBase dialog) {
        super();
        this.dialog = dialog;
    }

    @Override
    public void getDefaultAction(AccessibleControlEvent e) {
        // isPrimary is read on every query, so a change in the dialog's state shows at the next
        // accessibility request without rebuilding the adapter.
        e.result = dialog.isPrimary() ? SWT.getMessage(labels[0]) : SWT.getMessage(labels[1]);
    }

    // Single-character constants get their character masked first.
    private static char[] unmask(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7f;
        }
        return chars;
    }

    // Decodes a string constant with a repeating five-value XOR key.
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 41;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 127;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
