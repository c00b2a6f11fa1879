/*
 * Copies the member list of an ACL details dialog to the system clipboard as plain text, then
 * reports how many members were copied. When there is no member list, it shows an error and stops.
 * Otherwise the text starts with a header entry from the string table. Each member then
 * contributes its display name, its effective permissions and a separator string. The text goes
 * onto the clipboard through TextTransfer, and an information message shows the count.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

class CopyMembersListener extends SelectionAdapter {

	final AclDetailsDialog owner;
	/**
	 * Seven entries, decoded once at class initialization. They are used out of order below:
	 * entries 0 and 2 form the error, 1 is the header, 3 is the per-member separator, and 6, 5 and
	 * 4 form the final message.
	 */
	private static final String[] strPassword = new String[] {decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")),
			decode(toChars("")), decode(toChars("")),
			decode(toChars("")), decode(toChars(""))};
	
	CopyMembersListener(AclDetailsDialog owner) {
		this.owner = owner;
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		// Only null is rejected here. An empty list passes, copies just the header, and reports a
		// count of zero.
		if (owner.members == null) {
			MessageDialogs.showMessage(MessageDialog.ERROR, strPassword[0], strPassword[2]);
			return;
		}

		StringBuilder text = new StringBuilder(strPassword[1]);
		// The raw Iterator needs a cast, so any element that is not a Member throws
		// ClassCastException partway through building the text.
		for (Iterator it = owner.members.iterator(); it.hasNext();) {
			Member each = (Member) it.next();
			
			text.append(each.getDisplayName(true));
			text.append("");
			text.append(each.getEffectivePermissions());
			text.append(strPassword[3]);
		}
		
		//place text into the system clipboard
		Clipboard clipboard = new Clipboard(Display.getDefault());
		TextTransfer transfer = TextTransfer.getInstance();
		clipboard.setContents(new String[] {text.toString()}, new Transfer[] {transfer});
		// Clipboard holds native resources, so it is disposed right after use. A new one is
		// created on each click.
		clipboard.dispose();
		// members.size() is read again here. It matches the number of entries appended only if the
		// list was not changed during the loop.
		MessageDialogs.showMessage(MessageDialog.INFORMATION, strPassword[6], strPassword[5] + owner.members.size() + strPassword[4]);
	}

	/* Strings are stored XOR-masked and unmasked when the class is loaded. */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// single-character strings carry an extra mask
		if (chars.length == 1) {
			chars[0] ^= 0x69;
		}
		return chars;
	}

	/**
	 * XORs each char in place with a key picked by index mod 5. The array passed in is modified,
	 * then wrapped in an interned String.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 15;
				break;
			case 1:
				key = 102;
				break;
			case 2:
				key = 13;
				break;
			case 3:
				key = 116;
				break;
			default:
				key = 105;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
