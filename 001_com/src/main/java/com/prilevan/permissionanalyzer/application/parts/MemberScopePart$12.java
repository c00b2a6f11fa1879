/*
 * Handles the add-to-filter button. Each member selected in the group member table is handed to
 * the filter member part and removed from the part's groupMembers list, and then the table is
 * refreshed. The filter part is found through the part service by an id that the two helper
 * methods build once, when the class loads.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberScopePart$12 extends SelectionAdapter {
  final MemberScopePart scopePart;

  private static final String filterPartId = charsToString(toCharBuffer(""));

  MemberScopePart$12(MemberScopePart part) {
    this.scopePart = part;
  }

  @SuppressWarnings("unchecked")
  public void widgetSelected(SelectionEvent event) {
    StructuredSelection structuredSelection = (StructuredSelection)this.scopePart.groupMemberTable.getSelection();
    // With nothing selected there is nothing to move, and returning early also skips the part
    // lookup.
    if (structuredSelection.isEmpty())
      return;
    // The cast relies on the object behind the found part being a FilterMemberPart.
    FilterMemberPart filterMemberPart = (FilterMemberPart)this.scopePart.partService.findPart(filterPartId).getObject();
    for (Iterator<Member> iterator = structuredSelection.iterator(); iterator.hasNext();) {
      Member member = iterator.next();
      filterMemberPart.addMember(member, true);
      // Taken out of groupMembers so that a later run of the group filter no longer lists this
      // member.
      this.scopePart.groupMembers.remove(member);
    }
    this.scopePart.groupMemberTable.refresh();
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 55;
    return result;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, then interns the
   * resulting string.
   */
  private static String charsToString(char[] source) {
    char[] result = source;
    for (int i = 0, count = result.length; count > i; ++i) {
      result[i] = ((char) (source[i]
          ^ (((i % 5 == 0) ? ((char) 123) : ((i % 5 == 1) ? 76 : ((i % 5 == 2) ? 91 : ((i % 5 == 3) ? 110 : 55))))))); // 123,76,91,110,55
    }
    return new String(result).intern();
  }
}
