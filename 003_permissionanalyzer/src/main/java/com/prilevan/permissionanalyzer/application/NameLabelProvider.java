package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ColorKey;
import com.prilevan.permissionanalyzer.application.util.ColorManager;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.PermissionDisplay;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.FileInfo;

import java.util.Iterator;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;

public class NameLabelProvider extends ColumnLabelProvider
{
  /**
   * Set once in the constructor: true shows buildFullPath, false shows getName.
   */
  private boolean fullName;
  /**
   * Shown for any element that is not a FileInfo; built by ch and decode at class load.
   */
  private static final String fallbackText = decode(ch(""));

  public NameLabelProvider(boolean fullName) {
    this.fullName = fullName;
  }

  public String getText(Object element) {
    if ((element instanceof FileInfo)) {
      if (this.fullName) {
        return ((FileInfo)element).buildFullPath();
      }

      // String.valueOf turns a null name into the text null. A name x becomes x followed by one
      // space.
      return new StringBuilder(String.valueOf(((FileInfo)element).getName())).append(" ").toString();
    }

    return fallbackText;
  }

  public Image getImage(Object element)
  {
    // Casts without an instanceof check, so the element must be a FileInfo or null; any other type
    // throws ClassCastException.
    return ImageCache.getInstance().getImage(PermissionDisplay.folderIconKey(null, (FileInfo)element));
  }

  public Color getForeground(Object element)
  {
    // Starting at true makes a null or empty ACL grey as well. Each item ANDs in isShared, so a
    // single unshared item ends at false and the default colour.
    boolean disabled = true;
    // when set, a first entry is taken without asking hasNext, if the list holds one
    boolean processed = RuntimeFlags.enabled;
    if ((element instanceof FileInfo)) {
      FileInfo fi = (FileInfo)element;
      if (fi.getAcl() != null) {
        Iterator iterator = fi.getAcl().iterator();
        while ((processed && !fi.getAcl().isEmpty()) || iterator.hasNext()) {
          AclItem item = (AclItem) iterator.next();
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
			 * Changes only a one-character input, XORing it with 27. decode then XORs each char in
			 * place by index mod 5 with 78, 126, 108, 105 and 27, and interns the result.
			 */
			private static char[] ch(String data){
				char[] chars=data.toCharArray();
				if(chars.length==1){
		        	chars[0]= (char) ( chars[0]^ 27 );
		            return chars;
		        }
		        return chars;
			}
			private static String decode(char[] chars) {
				int len=chars.length;
				int i=0;
				char c;
				while(i<len){
					switch (i % 5) {
					case 0:c=(char) ( chars[i]^ 78);
						break;
					case 1:c=(char) ( chars[i]^ 126);
						break;
					case 2:c=(char) ( chars[i]^ 108);
						break;
					case 3:c=(char) ( chars[i]^ 105);
						break;
					default:c=(char) ( chars[i]^ 27);
					break;
				}
				chars[i]=c;
				i++;
				}
				return new  String(chars).intern();
			}
}
