/*
 * Renders a FileInfo's effective permissions as text through PermissionDisplay, telling it whether
 * the entry is a directory. Rows whose ACL items all report isRecursive are shown in grey.
 * Elements that are not a FileInfo get a fixed fallback text.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorCache;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

/**
 * Label provider for file permissions in the table.
 */
public class PermissionLabelProvider extends ColumnLabelProvider
{

    //~ Constants ----------------------------------------------------------------------------------------------------

    private static final String fallbackText = decodeText(prepareChars(""));

    //~ Methods ------------------------------------------------------------------------------------------------------

    @Override
    public String getText(Object element)
    {
        String text;
        if (element instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) element;
            // The directory flag is passed along so PermissionDisplay can describe the same ACL
            // differently for folders and files.
            text = PermissionDisplay.describePermissions(fileInfo.getEffectivePermissions(), fileInfo.isDirectory());

        }
        else {
            text = fallbackText;
        }

        return text;
    }

    @Override
    public Color getForeground(Object element)
    {
        if (element instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) element;
            // Starts true, so an empty ACL map counts as all recursive and greys the row. The &&
            // short-circuits, so isRecursive is not called again once an item has returned false.
            boolean allRecursive = true;
            for (AclItem ai : fileInfo.getEffectivePermissions().getAclItems().values()) {
                allRecursive = allRecursive && ai.isRecursive();
            }
            if (allRecursive) {
                return ColorManager.getInstance().getColor(ColorKey.GREY);
            }
        }
        // A null colour leaves the viewer's default foreground in place.
        return null;
    }

    /**
     * Alters only a one-character input, XORing it with 25; other lengths come back unchanged.
     */
    private static char[] prepareChars(String strKey)
    {
        char[] keyA = strKey.toCharArray();
        if (keyA.length == 1) {
            keyA[0] ^= 25;
        }
        return keyA;
    }

    /**
     * Each char is XORed with a key picked by its position modulo 5 (116, 3, 123, 74, 25), and the
     * interned result is returned.
     */
    private static String decodeText(char[] crypt)
    {
        int len = crypt.length;
         for(int i = 0;i < len; i++) {
             int k = 0; 
             switch (i % 5) {
             case 0:
                 k = 116; 
                 break;
             case 1:
                 k = 3; 
                 break;
             case 2:
                 k = 123; 
                 break;
             case 3:
                 k = 74; 
                 break;
             case 4:
                 k = 25; 
                 break;
             }
             crypt[i] ^= k;
         }
        
         return new String(crypt).intern();
    }
}
