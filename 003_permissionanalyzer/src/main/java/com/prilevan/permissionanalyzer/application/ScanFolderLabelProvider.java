/*
 * Labels the scan folder table in NetworkShareDialog: path with a network share icon, count, and
 * four yes-or-no style columns for recursive, files, folders and hidden. Each boolean column picks
 * one of two entries from the LABELS table, which is built at class load. Disabled folders are
 * drawn in grey, while enabled ones keep the viewer's default foreground.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

class ScanFolderLabelProvider extends ColorLabelProvider {

    /**
     * Stored at construction and unused by the methods shown.
     */
    final NetworkShareDialog dialog;

    /**
     * Entries are picked by index in getColumnText, in pairs by column, not in table order.
     */
    private static final String[] LABELS = {
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
            decodeXor(toXorChars("")),
    };

    ScanFolderLabelProvider(NetworkShareDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public String getColumnText(Object obj, int index) {
        // set the label text for display
        ScanFolder folder = (ScanFolder) obj;
        switch (index) {
            case 0:
                // The first column contains the folder path
                return folder.getFolderPath();
            case 1:
                // Converts the int count to text; zero shows as "0".
                return String.valueOf(folder.getCount());
            case 2:
                // Each boolean column maps true and false to two different LABELS entries;
                // swapping an index changes the wording shown for that column.
                return folder.isRecursive() ? LABELS[5] : LABELS[4];
            case 3:
                return folder.isScanFiles() ? LABELS[6] : LABELS[2];
            case 4:
                return folder.isScanFolders() ? LABELS[0] : LABELS[7];
            case 5:
                return folder.isIncludeHidden() ? LABELS[1] : LABELS[3];
        }
        // Indexes past 5 get an empty string, while an index that matches no case in
        // getColumnImage gets null.
        return "";
    }

    @Override
    public Image getColumnImage(Object obj, int index) {
        switch (index) {
            case 0:
                // Only the path column has an icon, and it is the same for every row.
                return ImageCache.getInstance().getImage(ImageKey.NETWORK_SHARE_16X16);
        }
        return null;
    }

    @Override
    public Color getForeground(Object element) {
        // A null return tells the viewer to use its default color, so only disabled rows change
        // color.
        if (((ScanFolder) element).isEnabled()) {
            return null;
        } else {
            return ColorManager.getInstance().getColor(ColorKey.GREY);
        }
    }

    /**
     * Only one-character literals get the extra single-key flip.
     */
    private static char[] toXorChars(String text) {
        final char[] chars = text.toCharArray();
        if (chars.length == 1)
            chars[0] ^= 0x6D;
        return chars;
    }

    /**
     * XORs each character in place with a key picked by position modulo 5, then interns the
     * result.
     */
    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 64 : i % 5 == 1 ? 66 : i % 5 == 2 ? 72 : i % 5 == 3 ? 62 : 109));
        final String newString = new String(chars);
        return newString.intern();
    }


}
