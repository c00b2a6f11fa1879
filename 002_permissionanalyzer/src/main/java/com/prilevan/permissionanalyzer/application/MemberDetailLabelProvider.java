/*
 * Provides icons and text for rows of Member objects in the ACL details dialog. Column 0 shows a
 * group or user icon with the display name, column 1 the account name, and column 2 the parent's
 * name. When a member has no parent, column 2 shows a fixed fallback string that is decoded once
 * when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

class MemberDetailLabelProvider extends BaseLabelProvider {

    final AclDetailsDialog dialog;
    /**
     * Fallback text for column 2, produced once by xorDecode and shared by all rows that have no
     * parent.
     */
    private static final String emptyValue = xorDecode(toXorChars(""));

    MemberDetailLabelProvider(AclDetailsDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * Only column 0 has an icon; isGroup picks between the cached group and user images, and every
     * other column gets null.
     */
    @Override
    public org.eclipse.swt.graphics.Image getColumnImage(Object element, int columnIndex) {
        switch (columnIndex) {
            case 0: {
                Member member = (Member)element;
                if (member.isGroup()) {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.GROUP_20X20);
                }
                else {
                    return com.prilevan.permissionanalyzer.application.util.ImageCache.getInstance().getImage(
                            com.prilevan.permissionanalyzer.application.util.ImageKey.USER_20X20);
                }
            }
        }
        return null;
    }

    /**
     * The element is cast to Member without a check; a column outside 0 to 2 returns null rather
     * than an empty string.
     */
    @Override
    public String getColumnText(Object element, int columnIndex) {
        com.prilevan.permissionanalyzer.data.Member member = (com.prilevan.permissionanalyzer.data.Member)element;
        switch (columnIndex) {
        case 0: return member.getDisplayName(true);
        case 1: return member.getAccountName(false, true);
        // getParent() is called twice, once for the null check and once for the name; a null
        // parent selects emptyValue.
        case 2: return member.getParent() != null ? member.getParent().getName() : emptyValue;
        }
        return null;
    }

    /**
     * A one-character text is XOR-ed with a fixed key; longer or empty texts pass through
     * unchanged.
     */
    private static char[] toXorChars(String text) {
        char[] chars = text.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 2;
        }
        return chars;
    }

    // Reverses the XOR encoding of the label strings
    private static String xorDecode(char[] chars) {
        char[] result = chars;
        // Each character is XOR-ed in place with a key chosen by its index modulo 5, so index 5
        // reuses the key of index 0; the result is interned.
        for (int i = 0; result.length > i; i++) {
            switch (i % 5) {
                case 0:
                    result[i] ^= 'w';
                    break;
                case 1:
                    result[i] ^= '7';
                    break;
                case 2:
                    result[i] ^= 'l';
                    break;
                case 3:
                    result[i] ^= '\006';
                    break;
                default:
                    result[i] ^= 2;
            }
        }
        return new String(result).intern();
    }
}
