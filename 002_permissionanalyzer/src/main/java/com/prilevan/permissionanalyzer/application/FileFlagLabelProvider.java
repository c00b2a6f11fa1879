/*
 * Supplies a table column's text and colour for file rows. Text is one of three fixed labels,
 * chosen by hidden state or row type, and no image is drawn. A row is greyed when all its ACL
 * entries report isShared().
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class FileFlagLabelProvider extends ColumnLabelProvider {
    // XOR key cycled over the characters of each embedded string
    private static char[] lookup = new char[]{'U', '#', 'd', '?', 'v'};
    /**
     * Must stay below lookup, since decode reads it while these static initializers run in order.
     */
    private static final String[] labels = {decode(xorChars("")), decode(xorChars("")), decode(xorChars(""))};

    public String getText(Object obj) {
        if (obj instanceof FileInfo) {
            // FileInfo rows get labels[0] when hidden and labels[1] otherwise; any other object
            // falls to labels[2].
            return ((FileInfo) obj).isHidden() ? labels[0] : labels[1];
        }
        return labels[2];
    }

    public Image getImage(Object obj) {
        return null;
    }

    @Override
    public Color getForeground(Object obj) {
        if (obj instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) obj;
            // grey only when every ACL entry is inherited (isShared() holds the inherited flag)
            boolean greyed = true;
            if (fileInfo.getAcl() != null) {
                for (AclItem aclItem : fileInfo.getAcl()) {
                    greyed = greyed && aclItem.isShared();
                }
            }
            if (greyed) {
                return ColorManager.getInstance().getColor(ColorKey.GREY);
            }
        }
        // Null asks the viewer for its default foreground.
        return null;
    }

    /**
     * Flips a lone character with 'v'; strings of any other length come back as they are.
     */
    private static char[] xorChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 'v');
        }
        return chars;
    }

    /**
     * XORs each position with lookup[i % 5] in place and interns the result.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ lookup[i % 5]);
        }
        return new String(chars).intern();
    }
}
