/*
 * Fills the group member table's context menu each time it is about to show. The manager clears
 * the menu before each showing, so this listener rebuilds one info action for the first selected
 * member, with a static label and the 16x16 user-info icon. Adding nothing on an empty selection
 * leaves the menu empty.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class MemberScopePart$14 implements IMenuListener {
  final MemberScopePart scopePart;

  private static final String actionText = charsToString(toCharBuffer(""));

  MemberScopePart$14(MemberScopePart part) {
    this.scopePart = part;
  }

  @Override
  public void menuAboutToShow(IMenuManager manager) {
    IStructuredSelection structuredSelection = (IStructuredSelection)this.scopePart.groupMemberTable.getSelection();
    // Null or empty selection leaves the freshly cleared menu without items.
    if (structuredSelection == null || structuredSelection.isEmpty())
      return;
    // The group table allows multi-selection, but only the first selected member gets an info
    // action.
    Member member = (Member)structuredSelection.getFirstElement();
    Action action = new MemberScopePart$14$1(this, member);
    action.setText(actionText);
    action.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
    manager.add(action);
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 61;
    return result;
  }

  /**
   * XORs each character in place with a key that repeats every five positions, then interns the
   * result.
   */
  private static String charsToString(char[] source) {
    char[] result = source;
    for (int i = 0, count = result.length; count > i; ++i) {
      result[i] = ((char) (source[i]
          ^ (((i % 5 == 0) ? ((char) 88) : ((i % 5 == 1) ? 33 : ((i % 5 == 2) ? 50 : ((i % 5 == 3) ? 47 : 61))))))); // 88,33,50,47,61
    }
    return new String(result).intern();
  }
}
