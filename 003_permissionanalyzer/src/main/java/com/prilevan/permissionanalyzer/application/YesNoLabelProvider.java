/*
 * Fills a column with one of two decoded labels depending on whether a FileInfo is hidden, and a
 * third label for any other element. The column shows no icon. Rows are greyed by the same rule as
 * the other label providers: grey when the file has no permissions or every ACL item reports
 * shared. The label table is decoded once at class load by the helpers at the bottom.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class YesNoLabelProvider extends ColumnLabelProvider {

    /**
     * Index 0 is for hidden files, 1 for visible files, and 2 for non-FileInfo elements.
     */
    private static final String[] labels = {
            decodeString(toKeyChars("")),
            decodeString(toKeyChars("")),
            decodeString(toKeyChars(""))};

    @Override
    public String getText(Object element) {
        if (element instanceof FileInfo) {
            return ((FileInfo) element).isHidden() ? labels[0] : labels[1];
        }
        return labels[2];
    }

    @Override
    public Image getImage(Object element) {
        // This column never shows an icon.
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) element;

            // Starts true, so a null permission set or an empty ACL map greys the row. Any item
            // that is not shared clears the flag.
            boolean allRecursive = true;
            if (fileInfo.getPermissions() != null) {
                for (AclItem item : fileInfo.getPermissions().getAclItems().values()) {
                    allRecursive = allRecursive && item.isShared();
                }
            }
            if (allRecursive) {
                return ColorManager.getInstance().getColor(ColorKey.GREY);
            }
        }
        return null;
    }

    /**
     * Converts an encoded string to its characters for decoding.
     */
    private static char[] toKeyChars(String s) {
        char[] data = s.toCharArray();
        // strings shorter than two characters get an extra XOR on the first character
        if (data.length == 1) {
            // 3 equals key5, so a single character is XORed twice.
            data[0] = (char)(data[0] ^ 3);
        }
        return data;
    }

    private static String decodeString(char[] input) {
        // XOR key, cycled over the characters
        final char key1 = 1, key2 = 122, key3 = 103, key4 = 87, key5 = 3;


        // decodes in place
        for (int i = 0, len = input.length; i < len; i++) {
            // With five keys, the character at index i uses key (i % 5) + 1; for example, i = 5
            // uses key1 again.
            switch (i % 5) {
                case 0: input[i] ^= key1; break;
                case 1: input[i] ^= key2; break;
                case 2: input[i] ^= key3; break;
                case 3: input[i] ^= key4; break;
                default: input[i] ^= key5; break;
            }
        }

        // Returns the pooled instance, so each label exists once.
        return new String(input).intern();

    }
}
