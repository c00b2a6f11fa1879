/*
 * Renders each LDAP container row in a viewer as its name followed by a counter-styled count. The
 * icon is chosen by container type and by the shared compact-mode flag. Every cell element is cast
 * to LdapContainer, so the viewer must supply only those.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.LdapContainer;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;

class ContainerLabelProvider
  extends StyledCellLabelProvider
{
  @Override
  public void update(ViewerCell cell)
  {
    Object element = cell.getElement();
    StyledString styledString = new StyledString();
    LdapContainer container = (LdapContainer)element;
    // A null name falls back to the third label constant.
    String label = container.getName() != null ? container.getName() : labels[2];
    styledString.append(label);
    // A CONTAINER gets the OU icon and, outside compact mode, breaks out of the block. In compact
    // mode it falls through, fails the DOMAIN test and is overwritten with the folder icon. A
    // DOMAIN shows the globe, or the folder in compact mode. Any other type shows the folder, so
    // in compact mode every row ends up with the folder icon.
    icon:
    {
      if (container.getType().equals(LdapContainer.Type.CONTAINER))
      {
        cell.setImage(ImageCache.getInstance().getImage(ImageKey.LDAP_OU_16X16));
        if (!BaseInfoDialog.compactMode) {
          break icon;
        }
      }
      if (container.getType().equals(LdapContainer.Type.DOMAIN))
      {
        cell.setImage(ImageCache.getInstance().getImage(ImageKey.GLOBE_16X16));
        if (BaseInfoDialog.compactMode) {
          cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
        }
      }
      else
      {
        cell.setImage(ImageCache.getInstance().getImage(ImageKey.FOLDER_16X16));
      }
    }
    // The count sits between the second and first label constants. For example, count 12 appends
    // labels[1] + "12" + labels[0] after the name, in the counter style.
    styledString.append(labels[1] + container.getCount() + labels[0], StyledString.COUNTER_STYLER);

    cell.setText(styledString.toString());
    // The style ranges come from the same StyledString, so the counter style lines up with the
    // text just set. super.update then paints the styled cell.
    cell.setStyleRanges(styledString.getStyleRanges());
    super.update(cell);
  }

  private static final String[] labels = {
    decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")) };

  // Single-character constants carry an extra XOR on their only character.
  private static char[] decodeChars(String rec)
  {
    char[] c = rec.toCharArray();
    int k = 113;
    if (c.length == 1) {
      c[0] = ((char)(c[0] ^ k));
    }
    return c;
  }

  // XORs each character with a five-character repeating key.
  private static String decodeString(char[] rec)
  {
    char[] c = rec;
    int l = c.length;
    for (int i = 0; i < l; i++) {
      c[i] = ((char)(c[i] ^ ("{*ppq".charAt(i % 5) & 0xFF)));
    }
    return new String(c).intern();
  }
}
