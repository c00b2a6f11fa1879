/*
 * Renders LdapContainer rows in a styled JFace viewer cell. Each cell shows the name, or a
 * fallback string when the name is null, then the element's count in counter style, plus an icon
 * chosen by container type. A CONTAINER gets the LDAP_OU icon and a DOMAIN the globe icon. A
 * non-zero HeaderDialogBase.compactMode replaces both with the folder icon that every other type
 * already uses. The three display strings are produced once at class load.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.LdapContainer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

class LdapContainerLabelProvider extends StyledCellLabelProvider {
    private static final String[] messages = {
    xorDecode(
        xorChars("")),
        xorDecode(
            xorChars("")),
    xorDecode(
        xorChars(""))};

    @Override
    public void update(ViewerCell cell) {
        // compactMode is read on every update, so a change shows up on each cell's next refresh.
        final int compactMode = HeaderDialogBase.compactMode;
        var element = cell.getElement();
        var styledText = new StyledString();
        var container = (LdapContainer) element;
        styledText.append(container.getName() != null ? container.getName() : messages[2]);
        // The type is compared with equals on the value returned by getType, so a null type throws
        // here; a type that is neither CONTAINER nor DOMAIN falls through to the folder icon.
        if(container.getType().equals(LdapContainer.Type.CONTAINER)) {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
            // In compact mode the first setImage is simply overridden, leaving the folder icon in
            // place.
            if (compactMode != 0) {
                cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
            }
        } else if(container.getType().equals(LdapContainer.Type.DOMAIN)) {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.GLOBE_16X16));
            if (compactMode != 0) {
                cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
            }
        } else {
            cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
        }
        // The count is placed between the second and first messages and styled with
        // COUNTER_STYLER; a count of 12 appears as messages[1], then 12, then messages[0].
        styledText.append(
            messages[1] +
            container.getCount() +
            messages[0],
            StyledString.COUNTER_STYLER
        );
        // Text and style ranges must both be set before super.update draws the cell; setting the
        // text alone would drop the counter styling.
        cell.setText(styledText.toString());
        cell.setStyleRanges(styledText.getStyleRanges());
        super.update(cell);
    }

    private static char[] xorChars(String t){
        var s = t.toCharArray();
        if(s.length == 1){
            // Only a single-character input is changed, by XORing it; other inputs are returned as
            // plain arrays.
            s[0] = (char) (s[0] ^ 47);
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
            // The key follows the index modulo five, so index 10 uses the case 0 key.
            switch (i % 5){
                case 0:{
                    KEY = 48;
                    break;
                }
                case 1:{
                    KEY = 97;
                    break;
                }
                case 2:{
                    KEY = 103;
                    break;
                }
                case 3:{
                    KEY = 59;
                    break;
                }
                default:{
                    KEY = 47;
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
