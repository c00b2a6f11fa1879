/*
 * Copies every loaded file-tree member to the system clipboard as plain text and then reports how
 * many were written. It reads fileTreeMembers, the full loaded list, not the filtered rows the
 * table shows, so the user and group boxes and the name filter have no effect on the copy. With no
 * list loaded yet it only shows a message.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MessageDialogs;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

/**
 * Write file-tree members into the clipboard
 */
class MemberScopePart$7 extends SelectionAdapter {
	final MemberScopePart outer;
	/**
	 * Indexed by position: 0 ends each row, 1 starts the text, 4 separates the name from the
	 * details, 2 and 5 surround the count, 3 and 6 are the not-loaded message and title, and 7 is
	 * the success title.
	 */
	private static final String[] MESSAGES = new String[] {
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		decryptString(decodeChars("")),
		};
	
	MemberScopePart$7(MemberScopePart outer) {
		this.outer = outer;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// fileTreeMembers stays null until the load button has run, so this guards the copy before
		// the first load.
		if (outer.fileTreeMembers == null) {
			MessageDialogs.showMessage(1, MESSAGES[6], MESSAGES[3]);
			return;
		}
		// Each member adds one row: its account name, the MESSAGES[4] separator, its details and
		// then the MESSAGES[0] row ending.
		StringBuilder stringBuilder = new StringBuilder(MESSAGES[1]);
		for (Iterator<Member> iterator4 = outer.fileTreeMembers.iterator(); iterator4.hasNext();) {
			Member member = iterator4.next();
			stringBuilder.append(member.getAccountName(true));
			stringBuilder.append(MESSAGES[4]);
			stringBuilder.append(member.getDetails());
			stringBuilder.append(MESSAGES[0]);
		}
		// The Clipboard holds native resources, so it is disposed as soon as the contents have
		// been set.
		Clipboard cb = new Clipboard(Display.getDefault());
		TextTransfer textTransfer = TextTransfer.getInstance();
		cb.setContents(new String[] { stringBuilder.toString() }, new Transfer[] { textTransfer });
		cb.dispose();
		// For a list of 12 members the text is MESSAGES[2] + "12" + MESSAGES[5]; this is the size
		// of the full list, not the number of rows shown.
		MessageDialogs.showMessage(2, MESSAGES[7], MESSAGES[2] + outer.fileTreeMembers.size() + MESSAGES[5]);
	}

	/**
	 * Each char is XORed in place with one of five fixed values picked by index modulo 5, and the
	 * interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=50; // 2
				break;
			case 1:
				c^=86; // V
				break;
			case 2:
				c^=8; // backspace char
				break;
			case 3:
				c^=89; // Y
				break;
			default:
				c^=93; // ]
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * XORs the char only when the source length is exactly one.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 93; // ]
		}
		return chars;
	}
}
