/*
 * Loads the six audit groups, numbered 0 through 5, in order, and reports their progress on a
 * single monitor. The run method first adds up groupType for every group to size the task, then
 * calls loadGroup for each group with the same monitor. Whether a cancel stops the loop depends on
 * the static FilterMemberPart.initCount, which is read once at the start of each run.
 */
package com.prilevan.permissionanalyzer.application.parts;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

class AuditPart$4$1 implements IRunnableWithProgress {
    final AuditPart$4 listener;
    /**
     * Set once when the class loads, by passing the literal through toKeyChars and then
     * unscramble.
     */
    private static final String taskName = unscramble(toKeyChars(""));

    AuditPart$4$1(AuditPart$4 listener) {
        this.listener = listener;
    }

    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
        int initCount = FilterMemberPart.initCount;
        int totalRows = 0;
        // The total work is the sum of groupType(0) through groupType(5), so the row counts of all
        // groups share one progress bar.
        for (int type = 0; type < 6; type++) {
            totalRows += listener.auditPart.groupType(type);
        }

        monitor.beginTask(taskName, totalRows);

        int type = 0;
        // While the flag is set, the first group is loaded before the bound is checked and cancelling is ignored
        boolean compareValue = initCount == 0;
        // When initCount is 0, compareValue starts true and the loop returns as soon as a cancel
        // is seen after a group loads. For any other value, all six groups load and the cancel is
        // not checked.
        while (!compareValue || type < 6) {
            listener.auditPart.loadGroup(type, monitor);
            if (monitor.isCanceled() && initCount == 0) {
                return;
            }

            type++;
            compareValue = true;
        }
    }

    private static char[] toKeyChars(String encryptedString) {
        char[] chars = encryptedString.toCharArray();
        // Only a one-character input gets this XOR with 97; empty or longer inputs go to
        // unscramble unchanged.
        if (chars.length == 1) {
            chars[0] ^= 97;
        }

        return chars;
    }

    // Reverses a rotating five-value XOR over the characters
    private static String unscramble(char[] encryptedString) {
        int length = encryptedString.length;
        for (int index = 0; index < length; index++) {
            int key;
            // The key cycles with the position, so index 7 uses 7 % 5 = 2 and gets key 3. The
            // array is changed in place.
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 52;
                    break;
                default:
                    key = 97;
            }

            encryptedString[index] = (char) (encryptedString[index] ^ key);
        }

        return (new String(encryptedString)).intern();
    }
}
