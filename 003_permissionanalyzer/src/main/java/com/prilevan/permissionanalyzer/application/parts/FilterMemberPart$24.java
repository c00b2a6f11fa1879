/*
 * Builds the primary table's context menu each time it is about to show. The first selected
 * element is read as a Filter. A member id or owner id filter gets an action that opens member
 * info by id. A member name or report filter gets an action that shows details by name or the
 * report's members. Both actions use the same icon from ImageCache and take their labels from a
 * static text table. Nothing is added for an empty selection or for other filter types.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterMemberPart$24
  implements IMenuListener
{
  final FilterMemberPart part;
  private static final String[] menuTexts = { xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  FilterMemberPart$24(FilterMemberPart part)
  {
    this.part = part;
  }
  
  public void menuAboutToShow(IMenuManager manager)
  {
    // The cast assumes the primary table returns a structured selection; the null check guards the
    // steps that follow.
    IStructuredSelection selection = (IStructuredSelection)this.part.primaryTable.getSelection();
    if (selection != null)
    {

      if (!selection.isEmpty())
      {

        // Only the first selected element is used, so a multi-selection acts on one filter.
        final Filter filter = (Filter)selection.getFirstElement();
        if ((filter.getType().equals(Filter.FilterType.MEMBER_ID)) || (filter.getType().equals(Filter.FilterType.OWNER_ID)))
        {

          // A new action is created each time the menu shows, holding the filter as it is at that
          // moment.
          Action action = new FilterMemberPart$24$1(this, filter);
          action.setText(menuTexts[0]);
          action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
          manager.add(action);
          // With controlFlag at zero, id filters end here. Otherwise the second check also runs,
          // but a filter whose type matched the first check cannot match the second.
          if (FilterMemberPart.controlFlag == 0) {
            return;
          }
        }
        if ((filter.getType().equals(Filter.FilterType.MEMBER_NAME)) || (filter.getType().equals(Filter.FilterType.MEMBER_REPORT)))
        {
          Action action = new FilterMemberPart$24$2(this, filter);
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
      // Keys 60, 12, 44, 77 and 38 repeat by position modulo 5.
      switch (i % 5)
      {
      case 0: 
        c[i] = ((char)(c[i] ^ 60));
        break;
      case 1: 
        c[i] = ((char)(c[i] ^ 12));
        break;
      case 2: 
        c[i] = ((char)(c[i] ^ 44));
        break;
      case 3: 
        c[i] = ((char)(c[i] ^ 77));
        break;
      default: 
        c[i] = ((char)(c[i] ^ 38));
      }
    }
    return new String(c).intern();
  }
  
  private static char[] toXorChars(String s)
  {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = ((char)(c[0] ^ 0x26));
    }
    return c;
  }
}
