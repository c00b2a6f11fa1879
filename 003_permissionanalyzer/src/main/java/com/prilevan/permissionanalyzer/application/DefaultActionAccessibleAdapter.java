/*
 * Reports the default accessible action of a ReportTypeList, picking one of two SWT-localised
 * messages by whether the list is checked. Both message keys are built once at class load by
 * passing each literal through xorChars and then xorDecode.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;

class DefaultActionAccessibleAdapter extends AccessibleControlAdapter {

    final ReportTypeList list;
    private static final String[] messages = {
        xorDecode(
            xorChars("")),
        xorDecode(
            xorChars(""))
};

    DefaultActionAccessibleAdapter(ReportTypeList list) { this.list = list; }

    @Override
    public void getDefaultAction(AccessibleControlEvent e){
        // Checked selects the second key and unchecked the first; SWT.getMessage resolves the key
        // against SWT's message bundle.
        e.result =
            list.isChecked() ? SWT.getMessage(messages[1]) : SWT.getMessage(messages[0]);
    }

    /**
     * Only a one-character input is changed, by XORing its single character; empty or longer
     * inputs come back as their unchanged character array.
     */
    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            s[0] = (char) (s[0] ^ 116);
        }
        return s;
    }
    // XORs each character with a key that repeats every five positions
    private static String xorDecode(char[] s){
        int KEY = 0;
        // The array is rewritten in place; each caller passes a fresh array from toCharArray, so
        // no other data is touched.
        char[] chars = s;
        int i = 0;
        int n = chars.length;
        while(n > i){
            // The key depends on the index modulo five, so index 7 takes the case 2 key and index
            // 9 the default key.
            switch (i % 5){
                case 0:{
                    KEY = 43;
                    break;
                }
                case 1:{
                    KEY = 69;
                    break;
                }
                case 2:{
                    KEY = 30;
                    break;
                }
                case 3:{
                    KEY = 94;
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
        // Interning returns the pooled String, so equal keys share one instance.
        return new String(chars).intern();
    }
}
