/*
 * Keeps two linked integer fields of MainWindow in step. When the forward text field loses focus,
 * its text is parsed, divided by the window's conversionFactor, and the result is written to the
 * reverse field. Invalid input brings up a warning and restores the last accepted forward value.
 * forwardValue, reverseValue and conversionFactor are shared with MainWindow and with
 * ReverseConversionFocusListener, which applies the factor the other way.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ForwardConversionFocusListener extends FocusAdapter {
    final MainWindow mainWindow;
    private static final String[] messages = {
        xorDecode(
            xorChars("")),
        xorDecode(
            xorChars(""))
};

    ForwardConversionFocusListener(MainWindow mainWindow) {this.mainWindow = mainWindow;}

    @Override
    public void focusLost(FocusEvent e) {
        try {
            // forwardValue is only overwritten after a successful parse, so after a
            // NumberFormatException it still holds the previous good value used for the restore.
            // Text beyond int range also fails to parse and takes the warning path.
            mainWindow.forwardValue = Integer.parseInt(mainWindow.forwardText.getText());
            mainWindow.reverseValue =
                (int) (mainWindow.forwardValue / mainWindow.conversionFactor);
            mainWindow.reverseText.
                    setText(Integer.toString(mainWindow.reverseValue));
        } catch(NumberFormatException nfe) {
            // A null parent lets JFace choose a default shell; the second message is the title and
            // the first is the body.
            MessageDialog.openWarning(null, messages[1], messages[0]);
            mainWindow.forwardText.setText(Integer.toString(mainWindow.forwardValue));
        }
    }

    /**
     * A one-character input has its only character XORed; any other length is returned unchanged.
     */
    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            s[0] = (char) (s[0] ^ 52);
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
            // Positions cycle through the five cases, so index 5 reuses the case 0 key and index 8
            // the case 3 key.
            switch (i % 5){
                case 0:{
                    KEY = 85;
                    break;
                }
                case 1:{
                    KEY = 40;
                    break;
                }
                case 2:{
                    KEY = 5;
                    break;
                }
                case 3:{
                    KEY = 27;
                    break;
                }
                default:{
                    KEY = 52;
                    break;
                }
            }
            chars[i] = (char)(
                chars[i] ^
                    KEY
            );
            ++i;
            n = chars.length;
        }
        // The decoded text is interned, so every caller gets the same pooled instance.
        return new String(chars).intern();
    }
}
