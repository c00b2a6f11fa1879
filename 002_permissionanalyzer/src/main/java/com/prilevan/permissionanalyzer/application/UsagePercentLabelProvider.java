/*
 * Fills a percentage column for FileInfo rows by computing sortOrder divided by depth times 100
 * and formatting the result with the shared percentFormat of SizePercentLabelProvider. Rows are
 * greyed when every ACL item is shared, and the column never shows an icon.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class UsagePercentLabelProvider extends ColumnLabelProvider
{

   private static final String fallbackText = decodeString(decodeChars(""));

   @Override
   public String getText(final Object element)
   {
      String text = fallbackText;
      if (element instanceof FileInfo)
      {
         final FileInfo o = (FileInfo)element;
         // A depth of zero or less gives empty text, so the division below never runs with a zero
         // divisor.
         if (o.getDepth() > 0)
         {
            // The cast to double happens before the division, so sortOrder 3 and depth 4 give 0.75
            // * 100 = 75.0 instead of the 0 that integer division would produce.
            final double value = (double)o.getSortOrder() / o.getDepth() * 100.0;
            text = SizePercentLabelProvider.percentFormat.format(value) + "";
         }
         else
         {
            text = "";
         }
      }
      return text;
   }

   @Override
   public Image getImage(final Object element)
   {
      return null;
   }

   @Override
   public Color getForeground(final Object element)
   {
      // True until an unshared item turns up, so null permissions or an empty ACL map give grey.
      boolean grouped = true;
      if (element instanceof FileInfo)
      {
         final FileInfo o = (FileInfo)element;
         if (o.getPermissions() != null)
         {
            final Iterator<AclItem> iter = o.getPermissions().getAclItems().values().iterator();
            // grey only when every ACL item carries the flag
            while (iter.hasNext())
            {
               final AclItem item = iter.next();
               grouped = (grouped && item.isShared()) ? true : false;
            }
         }
         if (grouped)
         {
            return ColorManager.getInstance().getColor(ColorKey.GREY);
         }
      }

      return null;
   }


 /**
  * Returns the same changed array; decodeString then XORs it again in place and interns the
  * result.
  */
 private static char[] decodeChars(String s) {
   char chars[] = s.toCharArray();

   // short strings get an extra XOR on their first character
   if (chars.length == 1) {
     chars[0] ^=  'R';
   }
   return chars;
 }

 // XORs each character with a key cycling over five values
 private static String decodeString(char[] c) {
     for (int i = 0, len = c.length; i < len; i++)
       switch (i%5) {
         case 0 : c[i] ^= 'W'; break;
         case 1 : c[i] ^= '\u0015'; break;
         case 2 : c[i] ^= 'Q'; break;
         case 3 : c[i] ^= '#'; break;
         default : c[i] ^= 'R'; break;
       }
     return (new String(c)).intern();
 }
}
