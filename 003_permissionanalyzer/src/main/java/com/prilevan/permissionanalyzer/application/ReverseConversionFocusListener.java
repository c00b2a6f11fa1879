/*
 * Mirrors the forward conversion. When MainWindow's reverse text field loses focus, its text is
 * parsed, multiplied by conversionFactor, and the result is written to the forward field, keeping
 * the shared forwardValue and reverseValue consistent. Bad input shows a warning and puts back the
 * last valid reverse value.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;

class ReverseConversionFocusListener extends FocusAdapter {
    final MainWindow mainWindow;
    private static final String[] messages = {
        xorDecode(
            xorChars("")),
        xorDecode(
            xorChars(""))
};

    ReverseConversionFocusListener(MainWindow mainWindow) {this.mainWindow = mainWindow;}

    @Override
    public void focusLost(FocusEvent e) {
        try {
            // reverseValue changes only after a successful parse, so the restore in the catch
            // block uses the previous good value; input outside int range also ends up there.
            mainWindow.reverseValue = Integer.parseInt(mainWindow.reverseText.getText());
            mainWindow.forwardValue =
                (int) (mainWindow.reverseValue * mainWindow.conversionFactor);
            mainWindow.forwardText.
                setText(Integer.toString(mainWindow.forwardValue));
        } catch(NumberFormatException nfe) {
            // Here the first message is the title and the second is the body, the opposite of the
            // order used by the forward listener.
            MessageDialog.openWarning(null, messages[0], messages[1]);
            mainWindow.reverseText.setText(Integer.toString(mainWindow.reverseValue));
        }
    }

    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            // Only one-character inputs are changed, by XORing the single character; other lengths
            // return unchanged.
            s[0] = (char) (s[0] ^ 33);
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
            // Keys repeat by index modulo five, so index 7 uses the case 2 key.
            switch (i % 5){
                case 0:{
                    KEY = 70;
                    break;
                }
                case 1:{
                    KEY = 11;
                    break;
                }
                case 2:{
                    KEY = 68;
                    break;
                }
                case 3:{
                    KEY = 122;
                    break;
                }
                default:{
                    KEY = 33;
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
        return new String(chars).intern();
    }
}
