/*
 * Opens an information message box over the settings dialog's shell each time the attached widget
 * is selected. Its title and body are two static strings produced once at class load by xorChars
 * and then xorDecode. The title comes from the second entry and the body from the first.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class InfoDialogSelectionListener extends SelectionAdapter {
    final  SettingsDialog mainWindow;
    private static final String[] messages = {
    xorDecode(
        xorChars(""))
, xorDecode(
        xorChars(""))
};

    InfoDialogSelectionListener(SettingsDialog mainWindow) {this.mainWindow = mainWindow;}

    @Override
    public void widgetSelected(SelectionEvent e) {
        // Parenting on the dialog's shell makes the box modal to that dialog, and openInformation
        // blocks until the user closes it.
        MessageDialog.openInformation(
            mainWindow.getShell(),
            messages[1],
            messages[0]);
    }

    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            // Only a single-character string is altered here, by XORing that character; all other
            // lengths pass through.
            s[0] = (char) (s[0] ^ 116);
        }
        return s;
    }
    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] s){
        int KEY = 0;
        char[] chars = s;
        int i = 0;
        int n = chars.length;
        while(n > i){
            // The index modulo five selects the key, so index 6 uses the case 1 key again.
            switch (i % 5){
                case 0:{
                    KEY = 92;
                    break;
                }
                case 1:{
                    KEY = 13;
                    break;
                }
                case 2:{
                    KEY = 100;
                    break;
                }
                case 3:{
                    KEY = 11;
                    break;
                }
                default:{
                    KEY = 116;
                    break;
                }
            }
            chars[i] = (char)(
                    chars[i] ^ KEY
            );
            ++i;
            n = chars.length;
        }
        return new String(chars).intern();
    }
}
