/*
 * Handles the trace button. With a member selected in the member table, it activates the trace
 * part, found by a fixed id, and passes it the first selected member. With nothing selected, it
 * shows a warning instead. The three texts are built once at class load: index 2 is the part id,
 * index 1 the warning title and index 0 its message.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class MemberScopePart$5 extends SelectionAdapter {
  final MemberScopePart scopePart;

  private static final String[] texts = { charsToString(toCharBuffer("")), charsToString(toCharBuffer("")), charsToString(toCharBuffer("")) };

  MemberScopePart$5(MemberScopePart part) {
    this.scopePart = part;
  }

  public void widgetSelected(SelectionEvent event) {
    StructuredSelection structuredSelection = (StructuredSelection)this.scopePart.memberTable.getSelection();
    if (!structuredSelection.isEmpty()) {
      MPart tracePart = this.scopePart.partService.findPart(texts[2]);
      // Activating first brings the trace part forward. The cast below relies on the part's object
      // being a TracePart.
      this.scopePart.partService.activate(tracePart, true);
      ((TracePart)tracePart.getObject()).traceMember((Member)structuredSelection.getFirstElement());
    } else {
      // openWarning takes the title before the message, so texts[1] is the title and texts[0] the
      // message.
      MessageDialog.openWarning(null, texts[1], texts[0]);
    }
  }

  /**
   * A one-character input is XORed with a fixed value, and longer inputs pass through unchanged.
   */
  private static char[] toCharBuffer(String source) {
    final char[] result = source.toCharArray();
    if (result.length == 1)
      result[0] ^= 115;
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
          ^ (((i % 5 == 0) ? ((char) 95) : ((i % 5 == 1) ? 51 : ((i % 5 == 2) ? 2 : ((i % 5 == 3) ? 117 : 115))))))); // 95,51,2,117,115
    }
    return new String(result).intern();
  }
}
