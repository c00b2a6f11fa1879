/*
 * Builds the group viewer's context menu from its first selected filter each time the menu shows.
 * A group id filter gets an action that opens member info by id. A group name filter gets an
 * action that opens a dialog for its pattern. LDAP OU filters and empty selections get no entry.
 * Labels come from a two-entry static table, and both actions share the user-info icon.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterMemberPart$25
  implements IMenuListener
{
  final FilterMemberPart part;
  private static final String[] menuTexts = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  FilterMemberPart$25(FilterMemberPart part)
  {
    this.part = part;
  }
  
  public void menuAboutToShow(IMenuManager manager)
  {
    // This menu reads groupViewer's selection, not the primary table's, so its entries follow the
    // group list.
    IStructuredSelection selection = (IStructuredSelection)this.part.groupViewer.getSelection();
    if (selection != null)
    {

      if (!selection.isEmpty())
      {

        // Only the first selected element counts, even in a multi-selection.
        final Filter filter = (Filter)selection.getFirstElement();
        if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_ID))
        {
          Action action = new FilterMemberPart$25$1(this, filter);
          action.setText(menuTexts[0]);
          action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
          manager.add(action);
          // With controlFlag at zero, a group id filter ends here; otherwise the name check runs
          // too, which a group id filter cannot pass.
          if (FilterMemberPart.controlFlag == 0) {
            return;
          }
        }
        if (filter.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME))
        {
          Action action = new FilterMemberPart$25$2(this, filter);
          action.setText(menuTexts[1]);
          action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
          manager.add(action);
        }
      }
    }
  }
  
  // XOR-decodes an entry of the string table
  private static String xorDecode(char[] c)
  {
    for (int i = 0; i < c.length; i++) {
      // Keys 'L', 0x1, 'l', 'W' and 'H' repeat by position modulo 5.
      switch (i % 5)
      {
      case 0: 
        c[i] = ((char)(c[i] ^ 'L'));
        break;
      case 1: 
        c[i] = ((char)(c[i] ^ 0x1));
        break;
      case 2: 
        c[i] = ((char)(c[i] ^ 'l'));
        break;
      case 3: 
        c[i] = ((char)(c[i] ^ 'W'));
        break;
      default: 
        c[i] = ((char)(c[i] ^ 'H'));
      }
    }
    return new String(c).intern();
  }
  
  private static char[] toXorChars(String s)
  {
    char[] c = s.toCharArray();
    // For inputs shorter than two characters, the character at index 0 is XORed with 'H' before
    // decoding.
    if (s.length() < 2) {
      c["".length()] = ((char)(c["".length()] ^ 'H'));
    }
    return c;
  }
}
