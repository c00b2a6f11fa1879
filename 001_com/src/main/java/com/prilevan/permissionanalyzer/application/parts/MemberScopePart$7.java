/*
 * Handles the copy-list button. It writes the part's group member list to the system clipboard as
 * plain text, then reports how many members were copied. After a header text, each member adds its
 * display name, a separator text, its comment and a closing text. If no list was ever loaded, an
 * error dialog is shown instead and the clipboard is left untouched.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class MemberScopePart$7 extends SelectionAdapter {
  final MemberScopePart scopePart;

  private static final String[] texts = { charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")) };

  MemberScopePart$7(MemberScopePart part) {
    this.scopePart = part;
  }

  public void widgetSelected(SelectionEvent event) {
    // groupMembers stays null until the reload task has run. An empty list, for example after
    // clearGroups, still copies the header and reports zero.
    if (this.scopePart.groupMembers != null) {
      StringBuilder stringBuilder = new StringBuilder(texts[1]);
      // The whole loaded list is copied, not only the rows the group filter currently shows.
      for (Iterator<Member> iterator = this.scopePart.groupMembers.iterator(); iterator.hasNext();) {
        Member member = iterator.next();
        stringBuilder.append(member.getDisplayName(true));
        stringBuilder.append(texts[3]);
        stringBuilder.append(member.getComment());
        stringBuilder.append(texts[7]);
      }
      // The clipboard holds native resources, so it is disposed right after its contents are set.
      Clipboard clipboard = new Clipboard(Display.getDefault());
      TextTransfer textTransfer = TextTransfer.getInstance();
      Transfer[] transfers = { textTransfer };
      String[] object = { stringBuilder.toString() };
      clipboard.setContents(object, transfers);
      clipboard.dispose();
      // The message is built as texts[2], then the member count, then texts[4]; for 12 members the
      // count part reads 12.
      MessageDialogs.showMessage(MessageDialog.INFORMATION, texts[0], texts[2] + this.scopePart.groupMembers.size() + texts[4]);
    } else {
      // Error dialog with texts[6] as title and texts[5] as message.
      MessageDialogs.showMessage(MessageDialog.ERROR, texts[6], texts[5]);
    }
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 4;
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
          ^ (((i % 5 == 0) ? ((char) 21) : ((i % 5 == 1) ? 75 : ((i % 5 == 2) ? 6 : ((i % 5 == 3) ? 33 : 4))))))); // 21,75,6,33,4
    }
    return new String(result).intern();
  }
}
