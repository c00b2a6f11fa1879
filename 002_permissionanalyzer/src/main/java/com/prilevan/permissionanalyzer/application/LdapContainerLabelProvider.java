/*
 * Renders each LdapContainer as a styled cell: its name, or a fallback label when the name is
 * null, and an icon chosen by type. The container's count follows, wrapped between two fixed
 * labels and shown in the counter style. Text, image and style ranges are all set on the cell
 * before the superclass update runs.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.LdapContainer;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

class LdapContainerLabelProvider extends StyledCellLabelProvider {
    /**
     * labels[2] is the fallback name, and labels[1] and labels[0] go before and after the count.
     */
    private static final String[] labels = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    @Override
    public void update(ViewerCell cell) {
        // While ImageMessageDialog.interactive is set, container and domain rows show the folder
        // icon instead of their own.
        boolean flag = ImageMessageDialog.interactive;
        Object anObj = cell.getElement();
        StyledString text = new StyledString();
        LdapContainer ln = (LdapContainer) anObj;
        text.append(ln.getName() == null ? labels[2] : ln.getName());
        // getType() must not be null, since equals is called on it. A container gets the OU icon,
        // a domain the globe icon, and any other type the folder icon.
        if (ln.getType().equals(LdapContainer.Type.CONTAINER)) {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
            if (flag) {
                cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
            }
        } else if (ln.getType().equals(LdapContainer.Type.DOMAIN)) {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.GLOBE_16X16));
            if (flag) {
                cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
            }
        } else {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
        }
        // Only this appended part carries COUNTER_STYLER, so the style ranges cover just the
        // suffix and the name stays plain. Example: name "Sales" with count 12 gives "Sales" +
        // labels[1] + "12" + labels[0].
        text.append(labels[1]
                + ln.getCount() + labels[0], StyledString.COUNTER_STYLER);
        cell.setText(text.toString());
        cell.setStyleRanges(text.getStyleRanges());
        // The superclass is called last so that it repaints the cell with the text, image and
        // ranges already set.
        super.update(cell);
    }

    // Decodes the obfuscated string constants
    private static char[] toChars(String s) {
        // Only a one-character string is changed here, by a single XOR.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key cycling over five positions, and the result is interned.
     */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
