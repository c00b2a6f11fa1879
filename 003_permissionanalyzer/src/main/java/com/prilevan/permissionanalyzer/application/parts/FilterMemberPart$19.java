/*
 * Handles a selection event by asking for a group-name pattern in a wildcard input dialog. On an
 * include or exclude answer it adds a MEMBER_GROUP_NAME filter to the filter list held by
 * FilterStore. After adding, it refreshes the part's group viewer and marks the part dirty so the
 * change shows and is treated as unsaved. Dialog titles and messages come from a static text table
 * built once when the class loads.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.WildcardInputDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class FilterMemberPart$19
  extends SelectionAdapter
{
  final FilterMemberPart part;
  /**
   * Indexes 0 and 1 go to the input dialog; for the warning, index 3 is passed as the title and
   * index 2 as the message.
   */
  private static final String[] dialogTexts = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  FilterMemberPart$19(FilterMemberPart part)
  {
    this.part = part;
  }
  
  public void widgetSelected(SelectionEvent e)
  {
    InputDialog inputDialog = new WildcardInputDialog(Display.getCurrent().getActiveShell(), dialogTexts[0], dialogTexts[1]);
    
    int response = inputDialog.open();
    // Any other return code, such as a cancel, leaves the filters untouched.
    if ((response == WildcardInputDialog.INCLUDE_RETURN_CODE) || (response == WildcardInputDialog.EXCLUDE_RETURN_CODE))
    {

      if ((!inputDialog.getValue().contains("")) && (!inputDialog.getValue().contains("")))
      {
        // After the warning, a zero controlFlag rejects the value here; any other value goes on to
        // the add step.
        MessageDialog.openWarning(Display.getCurrent().getActiveShell(), dialogTexts[3], dialogTexts[2]);
        if (FilterMemberPart.controlFlag == 0) {
          return;
        }
      }
      // canAdd gets the whole filter list and true, and the filter is appended only when it
      // approves. Pressing include sets the include flag to true. The entered text is used as both
      // the name and the value, so "adm*" gives a filter named and valued "adm*".
      if (FilterStore.canAdd(FilterStore.getInstance().getFilters(), true))
      {
        FilterStore.getInstance().getFilters().add(new Filter(Filter.FilterType.MEMBER_GROUP_NAME, response == WildcardInputDialog.INCLUDE_RETURN_CODE, inputDialog.getValue(), inputDialog.getValue()));
        // The refresh re-runs the content provider so the new filter appears in the list.
        this.part.groupViewer.refresh();
        this.part.dirtyable.setDirty(true);
      }
    }
  }
  
  // XOR-decodes an entry of the string table
  private static String xorDecode(char[] c)
  {
    for (int i = 0; i < c.length; i++) {
      // The key depends on the position modulo 5, so it repeats every five characters: index 2
      // uses 90, and index 7 (7 % 5 = 2) also uses 90.
      switch (i % 5)
      {
      case 0: 
        c[i] = ((char)(c[i] ^ 107));
        break;
      case 1: 
        c[i] = ((char)(c[i] ^ 52));
        break;
      case 2: 
        c[i] = ((char)(c[i] ^ 90));
        break;
      case 3: 
        c[i] = ((char)(c[i] ^ 56));
        break;
      default: 
        c[i] = ((char)(c[i] ^ 38));
      }
    }
    // intern returns the pooled instance, so equal decoded texts share one String.
    return new String(c).intern();
  }
  
  private static char[] toXorChars(String s)
  {
    // A one-character input is XORed with 0x26 here and then again with xorDecode's key for index
    // 0.
    char[] c = s.toCharArray();
    if (c.length == 1) {
      c[0] = ((char)(c[0] ^ 0x26));
    }
    return c;
  }
}
