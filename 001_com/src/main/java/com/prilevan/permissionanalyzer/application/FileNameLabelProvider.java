/*
 * Drives the file-name column: its text, its icon, and a grey foreground for files whose ACL items
 * are all shared. getText picks the full path or the bare name from plainMode, and getImage asks
 * PermissionUtil.folderIcon for the image key. getForeground walks every ACL item of the file.
 * Elements that are not FileInfo get placeholder, which decode builds once when the class loads.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionUtil;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class FileNameLabelProvider extends ColumnLabelProvider {
    
    /**
     * When plainMode is true the text is buildFullPath(); when false it is getName() followed by
     * one space.
     */
    public FileNameLabelProvider(final boolean plainMode) {
        this.plainMode = plainMode;
    }
    
    @Override
    public String getText(final Object element) {

        if (element instanceof FileInfo) {
            return plainMode ? ((FileInfo) element).buildFullPath() : ((FileInfo) element).getName() + " ";
        }

        return placeholder;
    }

    @Override
    public Image getImage(final Object element) {
        // The element is cast without a check, so this expects every row to be a FileInfo.
        return ImageCache.getInstance().getImage(PermissionUtil.folderIcon(null, (FileInfo) element));
    }

    @Override
    public Color getForeground(final Object element) {
        final int flag = RuntimeFlags.mode;

        if (element instanceof FileInfo) {
            final FileInfo file = (FileInfo) element;
            // Starts true, so a file with no permissions or no ACL items also shows grey. One item
            // that is not shared turns it false for the rest of the loop.
            boolean isAlwaysSynchronized = true;

            if (file.getPermissions() != null) {
                final Iterator<AclItem> iterator = file.getPermissions().getAclItems().values().iterator();
                // with the flag set, a first item is read without a second hasNext() check
                boolean skipCheck = flag != 0 && iterator.hasNext();
                while (skipCheck || iterator.hasNext()) {
                    skipCheck = false;
                    final AclItem aclItem = iterator.next();
                    isAlwaysSynchronized = isAlwaysSynchronized && aclItem.isShared();
                }
            }

            // Grey marks a file whose items are all shared; null leaves the viewer's default
            // color.
            if (isAlwaysSynchronized) {
                return ColorManager.getInstance().getColor(ColorKey.GREY);
            }
        }

        return null;
    }

    /**
     * Copies the string's characters. A one-character input also has that character XORed with
     * 0x48 before decode sees it.
     */
    private static char[] toChars(final String s) {
        final char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x48;
        }
        return chars;
    }

    /**
     * XORs each character with one of five keys, chosen by its index mod 5, so index 5 uses the
     * same key as index 0. The result is interned, so equal outputs share one String.
     */
    private static String decode(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 72;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private boolean plainMode = false;
    /**
     * Built once at class load by toChars and then decode; getText returns it for any element that
     * is not a FileInfo.
     */
    final private static String placeholder = decode(toChars(""));
}
