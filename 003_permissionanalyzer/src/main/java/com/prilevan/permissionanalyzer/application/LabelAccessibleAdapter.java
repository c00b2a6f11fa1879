/*
 * Gives a ReportTypeList its accessible name and keyboard shortcut by borrowing from the Label
 * associated with it, and its help text from its tool tip. The name is the label text with its
 * mnemonic marker removed. The shortcut is a fixed prefix followed by the mnemonic character. Name
 * and shortcut come back null when the list has no label.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.widgets.Label;

class LabelAccessibleAdapter extends AccessibleAdapter {

    final
    ReportTypeList list;

    LabelAccessibleAdapter(ReportTypeList list) {
        this.list = list;
    }

    @Override
    public void getName(AccessibleEvent e) {
        String name = null;
        final Label label = list.getLabel();
        if (label != null) {
            // stripMnemonic and findMnemonic both belong to ReportTypeList, so the name and
            // shortcut follow that class's mnemonic rules.
            name = list.stripMnemonic(label.getText());
        }
        e.result = name;
    }

    @Override
    public void getKeyboardShortcut(AccessibleEvent e) {
        String shortcut = null;
        final Label label = list.getLabel();
        if (label != null) {
            String text = label.getText();
            if (text != null) {
                char mnemonic = list.findMnemonic(text);
                // findMnemonic signals "no mnemonic" with the NUL character; the shortcut then
                // stays null rather than becoming a bare prefix.
                if (mnemonic != '\0') {
                    shortcut = shortcutPrefix.concat(String.valueOf(mnemonic));
                }
            }
        }
        e.result = shortcut;
    }

    @Override
    public void getHelp(AccessibleEvent e) {
        e.result = list.getToolTipText();
    }

    /**
     * The prefix is built once during class initialisation. Although it is declared below the
     * methods, it is ready before any accessibility query can run.
     */
    private static final String shortcutPrefix = xorDecode(
        xorChars("")
    );
    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            // A one-character input has that character XORed; other lengths are returned as they
            // are.
            s[0] = (char) (s[0] ^ 46);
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
            // Index 4 takes the default key and index 5 starts the cycle again at case 0.
            switch (i % 5){
                case 0:{
                    KEY = 52;
                    break;
                }
                case 1:{
                    KEY = 127;
                    break;
                }
                case 2:{
                    KEY = 98;
                    break;
                }
                case 3:{
                    KEY = 48;
                    break;
                }
                default:{
                    KEY = 46;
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
