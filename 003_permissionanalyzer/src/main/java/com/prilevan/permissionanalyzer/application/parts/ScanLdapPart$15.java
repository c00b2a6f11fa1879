/*
 * Runs once from the display's timer, which the part schedules one second after building its
 * controls unless demo mode is on. When the connection combo has no items at that moment, it shows
 * a ConfirmDialog, and on YES it builds a parameterized command from label 1 with no parameters
 * and runs it through the handler service. If the combo already has items, nothing happens. Both
 * services come in through the constructor from the part's createPartControl.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.ConfirmDialog;
import com.prilevan.permissionanalyzer.application.HelpContext;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.e4.core.commands.ECommandService;
import org.eclipse.e4.core.commands.EHandlerService;

class ScanLdapPart$15 implements Runnable {
    final ScanLdapPart owner;
    private final ECommandService commandService;
    private final EHandlerService handlerService;
    /**
     * Label 0 is the dialog title, label 2 is its message, and label 1 is used as the command id.
     */
    private static final String[] labels = { decodeString(toXorChars("")), decodeString(toXorChars("")), decodeString(toXorChars("")) };

    ScanLdapPart$15(ScanLdapPart parent, ECommandService commandService, EHandlerService handlerService) {
        this.owner = parent;
        this.commandService = commandService;
        this.handlerService = handlerService;
    }

    public void run() {
        // The item count is checked when the timer fires, not when it is scheduled, so connections
        // loaded during that second suppress the prompt.
        if (owner.connectionCombo.getCombo().getItemCount() == 0) {
            ConfirmDialog d = new ConfirmDialog(null, labels[0], labels[2], ImageKey.CONNECTION_48X48, true, HelpContext.CONFIGURE_LDAP_CONNECTION);
            // Any result other than YES_ID, including closing the dialog, skips the command.
            if (d.open() == IDialogConstants.YES_ID) {
                ParameterizedCommand command = commandService.createCommand(labels[1], null);
                handlerService.executeHandler(command);
            }
        }
    }

    /**
     * Only a one-character input has its character XORed with '4'; other lengths are returned as
     * plain char arrays.
     */
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ '4');
        }
        return chars;
    }

    /**
     * Each character is XORed with a key picked by its position modulo 5, and the decoded string
     * is interned.
     */
    private static String decodeString(char[] chars) {
        int length = chars.length;

        for (int i = 0; i < length; i++) {
            char keyChar;
            switch (i % 5) {
                case 0:
                    keyChar = 0x76;
                    break;
                case 1:
                    keyChar = 0x70;
                    break;
                case 2:
                    keyChar = 0x3;
                    break;
                case 3:
                    keyChar = 0x6B;
                    break;
                default:
                    keyChar = 0x34;
            }
            char encodedChar = chars[i];
            encodedChar = (char) (encodedChar ^ keyChar);
            chars[i] = encodedChar;
        }
        return new String(chars).intern();
    }
}
