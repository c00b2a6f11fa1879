/*
 * Fills a table column with a percentage computed from each FileInfo's getSortOrder and getDepth
 * values. Rows whose ACL items all report isShared are drawn in grey. getText yields a fixed
 * fallback text for any element that is not a FileInfo, and getImage always yields no image.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for File Permissions Percentage in the table .
 */
public class PercentageLabelProvider extends ColumnLabelProvider {

    //~ Constants ----------------------------------------------------------------------------------------------------
    private final static String fallbackText = decodeText(prepareChars(""));
    
    @Override
    public String getText(Object element) {
        String text;
        if (element instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) element;
            
            // Guards the division; with a depth of 0 the double arithmetic would give Infinity or
            // NaN instead of throwing, so such rows show blank.
            if (fileInfo.getDepth() > 0) {
            // The cast before dividing avoids integer division: a sort order of 3 and a depth of 4
            // gives 3.0 / 4 * 100.0 = 75.0, where 3 / 4 in ints would give 0.
            double percentage = (double) fileInfo.getSortOrder() / fileInfo.getDepth() * 100.0;
            // The number is formatted with the static percentFormat shared from
            // PercentLabelProvider, so both providers render numbers the same way.
            text = PercentLabelProvider.percentFormat.format(percentage) + "";
            } else {
                   text = "";    
                }
        }
            else {
                text = fallbackText;
            }
                
        return text;
    }

    @Override
    public Image getImage(Object element) {
        Image image = null;

        return image;
    }

    @Override
    public Color getForeground(Object element) {
        if (element instanceof FileInfo) {
            FileInfo fileInfo = (FileInfo) element;
            // Starts true, so a row with null permissions or an empty ACL map is also greyed; one
            // item whose isShared is false turns it off.
            boolean allRecursive = true;

            if (fileInfo.getPermissions() != null) {
                for (AclItem ai : fileInfo.getPermissions().getAclItems().values()) {
                    allRecursive = allRecursive && ai.isShared();
                
                }
            }
            if (allRecursive) {
                return ColorManager.getInstance().getColor(ColorKey.GREY);
            }
        }
        // Returning null lets the viewer use its default foreground.
        return null;
    }
    
    /**
     * Changes only a one-character input, XORing it with 30.
     */
    private static char[] prepareChars(String strKey) {
        char[] keyA = strKey.toCharArray();
        if (keyA.length == 1) {
            keyA[0] ^= 30;
        }
        return keyA;
     }
     
     /**
      * XORs each char in place with a key cycled by position modulo 5 (81, 115, 63, 122, 30), then
      * interns the result.
      */
     private static String decodeText(char[] crypt) {
        int len = crypt.length;
        for(int i = 0;i < len; i++) {
            int k = 0; 
            switch (i % 5) {
            case 0:
                k = 81; 
                break;
            case 1:
                k = 115; 
                break;
            case 2:
                k = 63; 
                break;
            case 3:
                k = 122; 
                break;
            case 4:
                k = 30; 
                break;
            }
            crypt[i] ^= k;
        }
        return new String(crypt).intern();
    }
}
