/*
 * Handles a selection event by refreshing the audit part's labels and then loading every audit
 * group under the part's progress dialog. The loading itself runs in AuditPart$4$1, which reaches
 * the part through this listener's auditPart field. If that run throws InvocationTargetException
 * or InterruptedException, the error is logged and shown in a message dialog built from three
 * strings that are prepared once.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class AuditPart$4 extends SelectionAdapter {
    final AuditPart auditPart;
    /**
     * Each entry is built when the class loads: toKeyChars XORs a one-character input with 4, then
     * unscramble XORs each character with a key picked by its position.
     */
    private static final String[] messages = new String[]{unscramble(toKeyChars("")), unscramble(toKeyChars("")), unscramble(toKeyChars(""))};

    AuditPart$4(AuditPart auditPart) {
        this.auditPart = auditPart;
    }

    public void widgetSelected(SelectionEvent event) {
        // Labels are refreshed before the dialog runs, so they update even if loading later fails.
        auditPart.refreshLabels();

        try {
            // A fresh runnable is made on every click, and this listener is passed to it so the
            // runnable can reach auditPart.
            auditPart.progressDialog.run(true, true, new AuditPart$4$1(this));
        } catch (InvocationTargetException | InterruptedException e) {
            AuditPart.logger.error(messages[0], e);
            // The dialog text is messages[2] followed by the exception message; an exception with
            // no message appends the text "null", as StringBuilder does for a null String.
            MessageDialogs.showMessage(1, messages[1], (new StringBuilder(messages[2])).append(e.getMessage()).toString());
        }

    }

    private static char[] toKeyChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 4;
        }

        return chars;
    }

    // Reverses a rotating five-value XOR over the characters
    private static String unscramble(char[] encryptedString) {
        int length = encryptedString.length;
        for (int index = 0; index < length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 4;
            }

            encryptedString[index] = (char) (encryptedString[index] ^ key);
        }

        return (new String(encryptedString)).intern();
    }
}
