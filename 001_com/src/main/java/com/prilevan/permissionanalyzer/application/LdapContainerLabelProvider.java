/*
 * Fills each cell of an LDAP container viewer with styled text and an icon. update starts a
 * StyledString with the container's name, picks an icon by container type, and appends the count
 * between labels[2] and labels[1] in the counter style. It then copies the text and style ranges
 * into the cell before handing it to the base class. A nonzero AbstractInfoDialog.layoutFlag makes
 * container and domain rows show the folder icon as well.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.LdapContainer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

class LdapContainerLabelProvider extends StyledCellLabelProvider {

    @Override
    public void update(final ViewerCell cell) {
        final int layoutFlag = AbstractInfoDialog.layoutFlag;
        final Object element = cell.getElement();

        final StyledString styledText = new StyledString();
        final LdapContainer container = (LdapContainer) element;
        // A null name falls back to labels[0], so the text never starts with "null".
        styledText.append(container.getName() != null ? container.getName() : labels[0]);

        // equals is called on getType(), so a container with a null type throws
        // NullPointerException here.
        if (container.getType().equals(LdapContainer.Type.CONTAINER)) {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
            if (layoutFlag != 0) {
                // The folder icon replaces the icon set just above only when layoutFlag is
                // nonzero; the domain branch below works the same way.
                cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
            }
        } else if (container.getType().equals(LdapContainer.Type.DOMAIN)) {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.GLOBE_16X16));
            if (layoutFlag != 0) {
                cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
            }
        } else {
            // Any type other than CONTAINER and DOMAIN always gets the folder icon.
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
        }
        
        // For a count of 5 this appends labels[2] + "5" + labels[1]. Only this appended part gets
        // COUNTER_STYLER, so the name keeps the default style.
        styledText.append(labels[2] + String.valueOf(container.getCount()) +  labels[1], StyledString.COUNTER_STYLER);

        cell.setText(styledText.toString());
        // The style ranges must be set along with the text, or the counter styling is lost when
        // the base class paints the cell.
        cell.setStyleRanges(styledText.getStyleRanges());

        super.update(cell);
    }

    /**
     * Copies the characters. A single character is first XORed with 0x2c.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2c;
        }
        return chars;
    }

    /**
     * Each character is XORed with a key chosen by its position mod 5, cycling through five
     * values, and the result is interned.
     */
    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 44;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The three labels are decoded once at class load and shared by every update call.
     */
    final private static String labels[] = {decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };
}
