/*
 * Copies every member of the owning member list dialog to the system clipboard as one plain-text
 * item, then reports the result in a message box. The static block fills the texts table once at
 * class load through toKeyChars and decodeChars, and widgetSelected reads the owner's members list
 * on each event. When that list is null it shows an error message instead and leaves the clipboard
 * alone.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class CopyMembersListener extends SelectionAdapter {
    /**
     * Message and delimiter strings, looked up by index; class initialization fills them before
     * widgetSelected can read them.
     */
    private static final String[] texts;

    static {
        texts = new String[7];
        texts[0] = decodeChars(toKeyChars(""));
        texts[1] = decodeChars(toKeyChars(""));
        texts[2] = decodeChars(toKeyChars(""));
        texts[3] = decodeChars(toKeyChars(""));
        texts[4] = decodeChars(toKeyChars(""));
        texts[5] = decodeChars(toKeyChars(""));
        texts[6] = decodeChars(toKeyChars(""));
    }


    CopyMembersListener(final MemberListDialog dialog) {
        owner = dialog;
    }


    @Override
    public void widgetSelected(SelectionEvent event) {
        // A null list takes the error branch below, while an empty non-null list still copies the
        // starting text and reports a count of 0.
        if (owner.members != null) {
            final StringBuilder sb = new StringBuilder(texts[3]);
            for (Member member : owner.members) {
                sb.append(member.getLabel(true));
                sb.append("");
                sb.append(member.getDetailText());
                // texts[5] closes each member's entry, so n members give n closing delimiters
                // after the texts[3] start.
                sb.append(texts[5]);
            }

            // An SWT Clipboard holds native resources, so it is disposed right after setContents.
            final Clipboard clipboard = new Clipboard(Display.getDefault());
            final TextTransfer transfer = TextTransfer.getInstance();
            clipboard.setContents(new String[] { sb.toString() }, new Transfer[] { transfer });
            clipboard.dispose();
            // The count sits between texts[6] and texts[1]; with 3 members the body is texts[6] +
            // "3" + texts[1].
            MessageDialogs.showMessage(SWT.ICON_INFORMATION, texts[2], texts[6] + owner.members.size() + texts[1]);
            // Returning here keeps the error message below for the null case only.
            return;
        }
        MessageDialogs.showMessage(SWT.ICON_ERROR, texts[0], texts[4]);
    }


    // Decodes an encoded string constant.
    private static char[] toKeyChars(final String text) {
        final char[] chars = text.toCharArray();
        // Only a one-character input gets this extra XOR with 0x48; decodeChars then XORs it with
        // 80, for a net XOR of 0x18.
        if (chars.length == 1)
            chars[0] ^= 0x48;
        return chars;
    }


    /**
     * XORs each character in place with a key picked by index modulo 5 from the cycle 80, 92, 88,
     * 97, 72, so index 7 uses 7 % 5 = 2 and key 88. The result is interned, so equal texts share
     * one String instance.
     */
    private static String decodeChars(final char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            final int key;
            switch (i % 5) {
            case 0:
                key = 80;
                break;
            case 1:
                key = 92;
                break;
            case 2:
                key = 88;
                break;
            case 3:
                key = 97;
                break;
            default:
                key = 72;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }


    final MemberListDialog owner;
}
