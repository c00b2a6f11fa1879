package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class FlagLabelProvider extends ColumnLabelProvider
{
  /**
   * Index 0 is for visible files, 2 for hidden files and 1 for any element that is not a FileInfo.
   * All three are built by ch and decode at class load.
   */
  private static final String[] labels = { decode(ch("")), decode(ch("")), decode(ch("")) };

  public String getText(Object element) {
    if ((element instanceof FileInfo)) {
      return ((FileInfo)element).isHidden() ? labels[2] : labels[0];
    }
    return labels[1];
  }

  public Image getImage(Object element)
  {
    return null;
  }

  /**
   * Grey is returned when every ACL item is shared, and also when the ACL is null or empty,
   * because disabled starts true. An element that is not a FileInfo gets null, which keeps the
   * default colour.
   */
  public Color getForeground(Object element)
  {
    boolean disabled = true;
    // when set, a first entry is taken without asking hasNext, if the list holds one
    boolean processed = RuntimeFlags.enabled;
    if ((element instanceof FileInfo)) {
      FileInfo fi = (FileInfo)element;
      if (fi.getAcl() != null) {
        Iterator iterator = fi.getAcl().iterator();
        while ((processed && !fi.getAcl().isEmpty()) || iterator.hasNext()) {
          AclItem item = (AclItem) iterator.next();
          // Once one unshared item clears the flag, it stays false: items shared, then not shared,
          // give true and then false, so the row is not greyed.
          disabled = (disabled) && (item.isShared());
          processed = false;
        }
      }
      if (disabled)
        return ColorManager.getInstance().getColor(ColorKey.GREY);
    }
    return null;
  }
			/**
			 * A one-character input is XORed with 17 here; input of any other length is returned
			 * unchanged.
			 */
			private static char[] ch(String data){
				char[] chars=data.toCharArray();
				if(chars.length==1){
		        	chars[0]= (char) ( chars[0]^ 17 );
		            return chars;
		        }
		        return chars;
			}
			/**
			 * XORs each char in place with a key chosen by its index mod 5 (121, 5, 71, 51, 17)
			 * and returns the interned string.
			 */
			private static String decode(char[] chars) {
				int len=chars.length;
				int i=0;
				char c;
				while(i<len){
					switch (i % 5) {
					case 1:c=(char) ( chars[i]^ 5);
						break;
					case 2:c=(char) ( chars[i]^ 71);
						break;
					case 3:c=(char) ( chars[i]^ 51);
						break;
					case 0:c=(char) ( chars[i]^ 121);
						break;
					default:c=(char) ( chars[i]^ 17);
					break;
				}
				chars[i]=c;
				i++;
				}
				return new  String(chars).intern();
			}
}
