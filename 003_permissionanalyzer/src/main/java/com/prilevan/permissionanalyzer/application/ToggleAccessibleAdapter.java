/*
 * Supplies the accessible name, shortcut and help for a checkable ReportTypeList. The name is an
 * SWT-localised message picked by the checked state, the shortcut is a fixed string, and the help
 * repeats the list's tool tip. Its three strings are produced once at class load through xorChars
 * and then xorDecode.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;

class ToggleAccessibleAdapter extends AccessibleAdapter {
    final ReportTypeList list;
    private static final String[] messages = {
        xorDecode(
            xorChars("")),
        xorDecode(
            xorChars("")),
        xorDecode(
            xorChars(""))
    };

    ToggleAccessibleAdapter(ReportTypeList list) {this.list = list;}

    @Override
    public void getName(AccessibleEvent e) {
        // Checked uses the second entry and unchecked the third as SWT message keys; the first
        // entry is returned as is for the shortcut, without any lookup.
        e.result = list.isChecked() ? SWT.getMessage(
            messages[1]) : SWT.getMessage(messages[2]);
    }

    @Override
    public void getKeyboardShortcut(AccessibleEvent e) {
        e.result = messages[0];
    }

    @Override
    public void getHelp(AccessibleEvent e) {
        e.result = list.getToolTipText();
    }

    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            // A single-character input has that character XORed; every other length is passed back
            // untouched.
            s[0] = (char) (s[0] ^ 76);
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
            // The index modulo five picks the key, so index 3 uses the case 3 key and index 8 uses
            // it again.
            switch (i % 5){
                case 0:{
                    KEY = 123;
                    break;
                }
                case 1:{
                    KEY = 27;
                    break;
                }
                case 2:{
                    KEY = 6;
                    break;
                }
                case 3:{
                    KEY = 8;
                    break;
                }
                default:{
                    KEY = 76;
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
