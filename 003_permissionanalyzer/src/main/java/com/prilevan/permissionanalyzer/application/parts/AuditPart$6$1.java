/*
 * Loads a single audit group, the one whose id the AuditPart$6 listener took from its button. It
 * sizes the monitor's task by that group's groupType count and then passes the same monitor to
 * loadGroup. The task name is a static string built once from the literal by toKeyChars and
 * unscramble.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPart$6$1 implements IRunnableWithProgress {
    final AuditPart$6 listener;
    private static final String taskName = unscramble(toKeyChars(""));

    AuditPart$6$1(AuditPart$6 listener) {
        this.listener = listener;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        // beginTask has to come before loadGroup so that the work loadGroup reports is measured
        // against this group's total.
        monitor.beginTask(taskName, listener.auditPart.groupType(listener.buttonId));
        // Cancelling is not checked here; any reaction to a cancel is left to loadGroup through
        // the monitor.
        listener.auditPart.loadGroup(listener.buttonId, monitor);
    }

    private static char[] toKeyChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // Only a one-character input is XORed with 21 before unscramble; other lengths pass
        // through unchanged.
        if (chars.length == 1) {
            chars[0] ^= 21;
        }

        return chars;
    }

    // Reverses a rotating five-value XOR over the characters
    private static String unscramble(char[] encryptedString) {
        int length = encryptedString.length;
        for (int index = 0; index < length; index++) {
            int key;
            // The keys repeat every five characters, so index 6 uses 6 % 5 = 1 and gets key 22.
            switch (index % 5) {
                case 0:
                    key = 125;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 117;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 21;
            }

            encryptedString[index] = (char) (encryptedString[index] ^ key);
        }

        return (new String(encryptedString)).intern();
    }
}
