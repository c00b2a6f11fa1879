package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * A SWT {@link SelectionAdapter} that copies the members of the
 * {@link ExportDialog} to the clipboard as text.
 */
class ClipboardCopyListener extends SelectionAdapter {
  /**
   * The parent {@link ExportDialog}.
   */
  final AclDetailsDialog dialog;

  /**
   * Create the {@link ClipboardCopyListener}.
   *
   * @param dialog the {@link ExportDialog}
   */
  ClipboardCopyListener(AclDetailsDialog dialog) {
    this.dialog = dialog;
  }

  /**
   * {@inheritDoc}
   *
   * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
   */
  @Override
  public void widgetSelected(SelectionEvent event) {
    StringBuilder sb;

    if (dialog.members != null) {
      sb = new StringBuilder(MESSAGES[1]);

      for (Member member : dialog.members) {
        sb.append(member.getDisplayName(
          true)).append("").append(
            member.getDetails()).append(
              MESSAGES[2]);
      }

      Clipboard clipboard = new Clipboard(Display.getDefault());

      TextTransfer textTransfer = TextTransfer.getInstance();

      clipboard.setContents(new String[] {
        sb.toString()
      }, new Transfer[] {
        textTransfer
      });

      clipboard.dispose();

      UserDialogs.showMessage(
        SWT.ICON_INFORMATION, MESSAGES[3], new StringBuilder(MESSAGES[6]).append(dialog.members.size()).append(
              MESSAGES[4]).toString());
    } else {
      UserDialogs.showMessage(
        SWT.ICON_ERROR, MESSAGES[5],
        MESSAGES[0]);
    }
  }

  /**
   * The encoded message strings.
   */
  private static final String[] MESSAGES = new String[] {
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars("")),
    decodeString(toXorChars(""))
  };

  /**
   * @param s the encoded {@link String}
   * @return the {@link char}[]
   */
  private static char[] toXorChars(String s) {
    char[] xorChars = s.toCharArray();

    if (xorChars.length == 1) {
      xorChars[0] = (char) (xorChars[0] ^ 0x57);
    }

    return xorChars;
  }

  /**
   * Reverses the XOR encoding of a string constant.
   *
   * @param chars the {@link char}[]
   * @return the {@link String}
   */
  private static String decodeString(char[] chars) {
    for (int i = 0, l = chars.length; i < l; i++) {
      switch (i % 5) {
        case 0:
          chars[i] = (char) (chars[i] ^ 127);

          break;
        case 1:
          chars[i] = (char) (chars[i] ^ 24);

          break;
        case 2:
          chars[i] = (char) (chars[i] ^ 127);

          break;
        case 3:
          chars[i] = (char) (chars[i] ^ 61);

          break;
        default:

          chars[i] = (char) (chars[i] ^ 87);
      }
    }

    return new String(chars).intern();
  }
}
