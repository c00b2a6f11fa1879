/*
 * Renders the owner column for FileInfo rows: the member's display name, a group or user icon
 * chosen by isGroup, and grey text when every ACL item in the file's permissions is marked shared.
 * A row whose member is null gets no text and no icon, while non-FileInfo elements get the decoded
 * fallback text.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class FileOwnerLabelProvider extends ColumnLabelProvider
{

 private static final String fallbackText = decodeString(decodeChars(""));

   @Override
   public String getText(final Object element)
   {
      String text = fallbackText;
      if (element instanceof FileInfo)
      {
         final FileInfo f = (FileInfo)element;
         if (f.getMember() != null)
         {
            text = f.getMember().getDisplayName(true);
         }
         else
         {
            // A FileInfo with no member shows no text instead of the fallback; the fallback is
            // kept only for elements of other types.
            text = null;
         }
      }

      return text;
   }

   @Override
   public Image getImage(final Object element)
   {
      if (element instanceof FileInfo)
      {
         final FileInfo f = (FileInfo)element;
         if (f.getMember() != null)
         {
            // Group members get the group icon, and every other member falls through to the user
            // icon.
            if (f.getMember().isGroup())
            {
               return ImageCache.getInstance().getImage(ImageKey.GROUP_16X16);
            }
            return ImageCache.getInstance().getImage(ImageKey.USER_16X16);
         }
      }
      // No icon for non-FileInfo elements or for rows without a member.
      return null;
   }

   @Override
   public Color getForeground(final Object element)
   {
		// Starts true, so null permissions or an empty ACL map still give grey; one unshared item
		// makes it false, and it stays false for the rest of the loop.
		boolean grouped = true;
		if (element instanceof FileInfo)
		{
			final FileInfo o = (FileInfo) element;
			if (o.getPermissions() != null) {
				Iterator<AclItem> iter = o.getPermissions().getAclItems().values().iterator();
				// grey only when every ACL item carries the flag
				while (iter.hasNext()) {
					AclItem item = iter.next();
					grouped = grouped && item.isShared() ? true : false;
				}
			}
			if (grouped) {
				return ColorManager.getInstance().getColor(ColorKey.GREY);
			}
		}

		return null;
    }



 /**
  * Changes and returns the array from toCharArray; decodeString then XORs that array again in
  * place before interning the result.
  */
 private static char[] decodeChars(String s) {
   char chars[] = s.toCharArray();

   // short strings get an extra XOR on their first character
   if (chars.length == 1) {
     chars[0] ^=  'z';
   }
   return chars;
 }

 // XORs each character with a key cycling over five values
 private static String decodeString(char[] c) {
     for (int i = 0, len = c.length; i < len; i++)
       switch (i%5) {
         case 0 : c[i] ^= '1'; break;
         case 1 : c[i] ^= ','; break;
         case 2 : c[i] ^= '4'; break;
         case 3 : c[i] ^= '\u0012'; break;
         default : c[i] ^= 'z'; break;
       }
     return (new String(c)).intern();
 }
}
