/*
 * Shows member details for the selected filter. A MEMBER_NAME filter opens a dialog built from its
 * lowercased value. Otherwise the value is read as a report id, and the report's members are shown
 * in a list dialog titled with the filter name. Failures on that path are logged and shown in a
 * message box rather than thrown out of run.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.Filter;
import com.prilevan.permissionanalyzer.data.Report;

import java.util.List;

import org.eclipse.jface.action.Action;

class FilterMemberPart$24$2
  extends Action
{
  final FilterMemberPart$24 menuListener;
  private final Filter filter;
  /**
   * Indexes 6 and 4 label the name dialog, 5 goes to the report dialog, 3 prefixes the log line,
   * and 1, 2 and 0 make up the error box's title, message prefix and separator.
   */
  private static final String[] actionTexts = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  FilterMemberPart$24$2(FilterMemberPart$24 menuListener, Filter filter)
  {
    this.menuListener = menuListener;
    this.filter = filter;
  }
  
  public void run()
  {
    if (this.filter.getType().equals(Filter.FilterType.MEMBER_NAME))
    {
      // The same lowercased value fills two fields, each after its own label.
      new MemberInfoDialog(null, actionTexts[6], this.filter.getValue().toLowerCase(), actionTexts[4], this.filter.getValue().toLowerCase(), "").open();
      
      // With controlFlag at zero, a name filter stops here; otherwise it also takes the report
      // path, where a non-numeric name ends in the catch block.
      if (FilterMemberPart.controlFlag == 0) {
        return;
      }
    }
    try
    {
      // The id parse and the report lookup both run inside the try, so a non-numeric value or any
      // exception from the lookup reaches the catch.
      List members = Report.getById(Integer.valueOf(Integer.parseInt(this.filter.getValue()))).getMembers();
      
      new MemberInfoDialog(null, members, actionTexts[5], this.filter.getName()).open();
    }
    catch (Exception e)
    {
      FilterMemberPart.logger.error(new StringBuilder(actionTexts[3]).append(this.filter.getName()).toString(), e);
      // The message reads: prefix, filter name, separator, then the exception's message.
      MessageDialogs.showMessage(1, actionTexts[1], new StringBuilder(actionTexts[2]).append(this.filter.getName()).append(actionTexts[0]).append(e.getMessage()).toString());
    }
  }
  
  // XOR-decodes an entry of the string table
  private static String xorDecode(char[] c)
  {
    for (int i = 0; i < c.length; i++) {
      // Keys 40, 100, 47, 30 and 54 repeat by position modulo 5.
      switch (i % 5)
      {
      case 0: 
        c[i] = ((char)(c[i] ^ 40));
        break;
      case 1: 
        c[i] = ((char)(c[i] ^ 100));
        break;
      case 2: 
        c[i] = ((char)(c[i] ^ 47));
        break;
      case 3: 
        c[i] = ((char)(c[i] ^ 30));
        break;
      default: 
        c[i] = ((char)(c[i] ^ 54));
      }
    }
    return new String(c).intern();
  }
  
  private static char[] toXorChars(String s)
  {
    char[] c = s.toCharArray();
    if (c.length == 1) {
      // A one-character input is XORed with 0x36 before xorDecode runs.
      c[0] = ((char)(c[0] ^ 0x36));
    }
    return c;
  }
}
