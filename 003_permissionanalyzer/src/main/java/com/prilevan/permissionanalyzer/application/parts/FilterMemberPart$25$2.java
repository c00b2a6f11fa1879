/*
 * Opens a member info dialog for a group-name filter, passing its lowercased value twice along
 * with three labels from the class's own text table.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;

class FilterMemberPart$25$2
  extends Action
{
  final FilterMemberPart$25 menuListener;
  private final Filter filter;
  /**
   * Indexes 2 and 0 label the two value fields, and index 1 fills the last argument.
   */
  private static final String[] actionTexts = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };
  
  FilterMemberPart$25$2(FilterMemberPart$25 menuListener, Filter filter)
  {
    this.menuListener = menuListener;
    this.filter = filter;
  }
  
  public void run()
  {
    // "".length() is 0, so the fourth argument is actionTexts[0].
    new MemberInfoDialog(null, actionTexts[2], this.filter.getValue().toLowerCase(), actionTexts["".length()], this.filter.getValue().toLowerCase(), actionTexts[1]).open();
  }
  
  // XOR-decodes an entry of the string table
  private static String xorDecode(char[] c)
  {
    for (int i = 0; i < c.length; i++) {
      // Keys 0x7F, '~', 'P', 0xE and 'j' repeat by position modulo 5.
      switch (i % 5)
      {
      case 0: 
        c[i] = ((char)(c[i] ^ 0x7F));
        break;
      case 1: 
        c[i] = ((char)(c[i] ^ '~'));
        break;
      case 2: 
        c[i] = ((char)(c[i] ^ 'P'));
        break;
      case 3: 
        c[i] = ((char)(c[i] ^ 0xE));
        break;
      default: 
        c[i] = ((char)(c[i] ^ 'j'));
      }
    }
    return new String(c).intern();
  }
  
  private static char[] toXorChars(String s)
  {
    char[] c = s.toCharArray();
    // For inputs shorter than two characters, the character at index "".length(), which is 0, is
    // XORed with 'j' before decoding.
    if (s.length() < 2) {
      c["".length()] = ((char)(c["".length()] ^ 'j'));
    }
    return c;
  }
}
