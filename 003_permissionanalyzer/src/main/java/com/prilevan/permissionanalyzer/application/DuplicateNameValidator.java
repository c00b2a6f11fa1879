/*
 * Validates a name typed into an input dialog against the filter sets held by the owning picker
 * dialog. A name longer than 255 characters, or one already used by a filter set, is rejected by
 * returning one of two message texts. Any other name is accepted by returning null, which is how
 * IInputValidator signals a valid entry.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.FilterSet;

import java.util.Iterator;

import org.eclipse.jface.dialogs.IInputValidator;

class DuplicateNameValidator implements IInputValidator {
    final FilterSetPickerDialog this$0;
    private static final String[] labels = {decode(prepare("")),
            decode(prepare(""))};

    DuplicateNameValidator(FilterSetPickerDialog filterSetDialog) {
        this.this$0 = filterSetDialog;
    }

    @Override // org.eclipse.jface.dialogs.IInputValidator
    public String isValid(String str) {
        boolean z = BaseInfoDialog.compactMode;
        // Length is checked first, so a 256-character name gets the length message even if it also
        // duplicates an existing name.
        if (str.length() > 255) {
            return labels[1];
        }
        Iterator<FilterSet> it = this.this$0.filterSets.iterator();
        // When compactMode is set and the list has elements, the first hasNext test is skipped,
        // but next() is still safe there. The outcome is therefore the same in both modes.
        boolean checkNext = !z || !it.hasNext();
        while (true) {
            if (checkNext && !it.hasNext()) {
                return null;
            }
            // Names are compared exactly and case-sensitively with equals, and the first match
            // ends the scan.
            if (it.next().getName().equals(str)) {
                return labels[0];
            }
            checkNext = true;
        }
    }

    /**
     * Turns the text into a char array; a one-character text is XORed once with a fixed value
     * first.
     */
    private static char[] prepare(String str) {
        char[] charArray = str.toCharArray();
        if (charArray.length == 1) {
            charArray[0] ^= ';';
        }
        return charArray;
    }

    // Decodes an XOR-obfuscated string constant
    private static String decode(char[] cArr) {
        int length = cArr.length;
        char[] cArr2 = cArr;
        // XORs each character in place with a key that repeats every five positions, then returns
        // the interned String.
        for (int i2 = 0; i2 < length; i2++) {
            char[] cArr3 = cArr2;
            int i3 = i2;
            char c = cArr3[i3];
            int i;
            switch (i2 % 5) {
                case 0:
                    i = 47;
                    break;
                case 1:
                    i = 48;
                    break;
                case 2:
                    i = 119;
                    break;
                case 3:
                    i = 37;
                    break;
                default:
                    i = 59;
                    break;
            }
            cArr3[i3] = (char) (c ^ i);
        }
        return new String(cArr2).intern();
    }
}
