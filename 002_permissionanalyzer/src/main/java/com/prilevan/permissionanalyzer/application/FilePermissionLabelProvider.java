/*
 * Shows a FileInfo's permissions as the text from PermissionDisplay.describeEffective, passing
 * along whether the file is a directory. The row is greyed when every ACL item is marked shared.
 * Other element types get the decoded fallback text and the default colour.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

public class FilePermissionLabelProvider extends ColumnLabelProvider
{

 private static final String fallbackText = decodeString(decodeChars(""));

   @Override
   public String getText(final Object element)
   {
      String text = fallbackText;
      if (element instanceof FileInfo)
      {
         final FileInfo f = (FileInfo)element;
         text = PermissionDisplay.describeEffective(f.getPermissions(), f.isDirectory());
      }

      return text;
   }

   @Override
   public Color getForeground(final Object element)
   {
      // Stays true through an empty ACL map, so a file with no items is greyed; the first unshared
      // item sets it to false for good.
      boolean grouped = true;
      if (element instanceof FileInfo)
      {
         final FileInfo o = (FileInfo)element;
         final Iterator<AclItem> iter = o.getPermissions().getAclItems().values().iterator();
         // grey only when every ACL item carries the flag
         while (iter.hasNext())
         {
            final AclItem item = iter.next();
            grouped = (grouped && item.isShared()) ? true : false;
         }
         if (grouped)
         {
            return ColorManager.getInstance().getColor(ColorKey.GREY);
         }
      }

      // Null keeps the viewer's default foreground.
      return null;
   }



 /**
  * For a one-character input, index 0 is XORed with ')' here and with 'W' in decodeString; longer
  * inputs skip this step.
  */
 private static char[] decodeChars(String s) {
   char chars[] = s.toCharArray();

   // short strings get an extra XOR on their first character
   if (chars.length == 1) {
     chars[0] ^=  ')';
   }
   return chars;
 }

 // XORs each character with a key cycling over five values
 private static String decodeString(char[] c) {
     for (int i = 0, len = c.length; i < len; i++)
       switch (i%5) {
         case 0 : c[i] ^= 'W'; break;
         case 1 : c[i] ^= 'r'; break;
         case 2 : c[i] ^= '$'; break;
         case 3 : c[i] ^= '\t'; break;
         default : c[i] ^= ')'; break;
       }
     return (new String(c)).intern();
 }
}
