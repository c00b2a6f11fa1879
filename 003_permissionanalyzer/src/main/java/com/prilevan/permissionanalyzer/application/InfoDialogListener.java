/*
 * On selection, opens a JFace information dialog over the settings dialog's shell, with
 * dialogTexts[1] as its title and dialogTexts[0] as its message. Both texts are built once, when
 * the class loads, by toXorChars followed by decodeXor.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

/**
 *
 * Shows an information dialog over {@link SettingsDialog}.
 */
@SuppressWarnings("unused")
class InfoDialogListener extends SelectionAdapter {

    final SettingsDialog settingsDialog;

    private static final String[] dialogTexts = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars(""))
    };

    InfoDialogListener(SettingsDialog settingsDialog) {
        this.settingsDialog = settingsDialog;
    }

    @Override
    public void widgetSelected(SelectionEvent selectionEvent) {
        MessageDialog.openInformation(settingsDialog.getShell(),
                dialogTexts[1], dialogTexts[0]);
    }

    /**
     * Changes only a one-character input, XORing it with 53.
     */
    private static char[] toXorChars(String input) {
        char[] tempArray = input.toCharArray();
        if (tempArray.length == 1) {
            tempArray[0] ^= 53;
        }
        return tempArray;
    }

    /**
     * XORs each char in place with a key that cycles every five positions (74, 20, 55, 72, 53) and
     * returns the interned String.
     */
    private static String decodeXor(char[] charMess) {
        for (int i = 0; i < charMess.length; i++) {
            charMess[i] ^= switch (i % 5) {
                case 0     -> 74;
                case 1     -> 20;
                case 2     -> 55;
                case 3     -> 72;
                default    -> 53;
            };
        }
        return new String(charMess).intern();
    }

}
