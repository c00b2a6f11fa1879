/*
 * Labels the member table in AclDetailsDialog with three columns: a name with a group or user
 * icon, member details, and the parent's name. When a member has no parent, column 2 shows a fixed
 * text built once at class load by running a literal through toXorChars and then decodeXor.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.graphics.Image;

class MemberLabelProvider2 extends BaseLabelProvider {

    /**
     * Stored at construction; neither method here reads it.
     */
    final AclDetailsDialog dialog;

    // shown in the third column when the member has no parent
    private static final String NO_PARENT_TEXT = decodeXor(toXorChars(""));

    MemberLabelProvider2(AclDetailsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
            case 0:
                Member f = (Member) element;
                // Picks the 20x20 group or user icon from isGroup; no other column has an icon.
                if (f.isGroup()) {
                    return ImageCache.getInstance().getImage(ImageKey.GROUP_20X20);
                } else {
                    return ImageCache.getInstance().getImage(ImageKey.USER_20X20);
                }
            default:
                return null; // label provider doesn't support this column
        }
    }

    @Override
    public String getColumnText(Object element, int columnIndex) {
        Member f = (Member) element;
        switch (columnIndex) {
            case 0:
                return f.getDisplayName(true);
            case 1:
                // Passes the flags false and true straight to Member.getDetails.
                return f.getDetails(false, true);
            case 2:
                // Checks getParent for null before it reads the name, so members at the top level
                // show NO_PARENT_TEXT instead of throwing.
                return f.getParent() != null ? f.getParent().getName() : NO_PARENT_TEXT;
            default:
                // Unlike the filter providers, unknown columns return null here rather than an
                // empty string.
                return null; // label provider doesn't support this column
        }
    }

    /**
     * Applies the extra single-key flip only to one-character literals; longer literals pass
     * through unchanged.
     */
    private static char[] toXorChars(String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 5;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5, then interns the
     * result so equal texts share one String instance.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 2 : i % 5 == 1 ? 124 : i % 5 == 2 ? 111 : i % 5 == 3 ? 76 : 5));
        final String newString = new String(chars);
        return newString.intern();
    }

}
