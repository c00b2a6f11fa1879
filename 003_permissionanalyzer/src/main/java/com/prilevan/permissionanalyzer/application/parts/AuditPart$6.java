/*
 * Handles a selection event on a group button by loading only that button's group under the audit
 * part's progress dialog. The group id is read from the button's data when the listener is built,
 * and AuditPart$6$1 reads it back through buttonId. If the run fails, the error is logged and
 * reported in a message dialog.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class AuditPart$6 extends SelectionAdapter {
    /**
     * Fixed when the listener is constructed, so changing the button's data later does not change
     * which group loads.
     */
    final int buttonId;
    final AuditPart auditPart;
    /**
     * Three strings built when the class loads; the handler below uses them in a different order
     * from AuditPart$4.
     */
    private static final String[] messages = new String[]{unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars(""))};

    AuditPart$6(AuditPart auditPart, Button button) {
        this.auditPart = auditPart;
        // The button's data must be an Integer. Other data throws ClassCastException and null data
        // throws NullPointerException on unboxing, either of which stops the listener from being
        // built.
        this.buttonId = (Integer) button.getData();
    }

    public void widgetSelected(SelectionEvent event) {
        try {
            auditPart.progressDialog.run(true, true, new AuditPart$6$1(this));
        } catch (InvocationTargetException | InterruptedException e) {
            // messages[2] is logged with the exception, messages[0] is the dialog's second
            // argument, and messages[1] starts the text.
            AuditPart.logger.error(messages[2], e);
            MessageDialogs.showMessage(1, messages[0], (new StringBuilder(messages[1])).append(e.getMessage()).toString());
        }

    }

    private static char[] toKeyChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        if (chars.length == 1) {
            // Only a one-character input gets this XOR with 24.
            chars[0] ^= 24;
        }

        return chars;
    }

    // Reverses a rotating five-value XOR over the characters
    private static String unscramble(char[] encryptedString) {
        int length = encryptedString.length;
        for (int index = 0; index < length; index++) {
            int key;
            // For example, index 3 uses key 109, and index 8 uses 8 % 5 = 3 and gets the same key.
            switch (index % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 24;
            }

            encryptedString[index] = (char) (encryptedString[index] ^ key);
        }

        return (new String(encryptedString)).intern();
    }
}
