/*
 * Fills the file-tree table's context menu each time it is about to show. Its manager removes all
 * items when shown, so this listener adds one "member info" action every time there is a
 * selection. The action is labelled MENU_TEXT with the user-info icon and opens the dialog for the
 * first selected member.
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
	final MemberScopePart outer;
	private static final String MENU_TEXT = decryptString(decodeChars(""));

	MemberScopePart$14(MemberScopePart outer) {
		this.outer = outer;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		IStructuredSelection sel = (IStructuredSelection) outer.fileTreeTable.getSelection();
		// A null or empty selection leaves the menu with no entries.
		if (sel == null || sel.isEmpty()) {
			return;
		}
		// The file-tree table allows multiple selection, and only the first selected member gets
		// the info action; the others are ignored.
		Member member = (Member) sel.getFirstElement();
											
		Action memberInfoAction = new MemberScopePart$14$1(this, member);
		memberInfoAction.setText(MENU_TEXT);
					
		memberInfoAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
		manager.add(memberInfoAction);
	}

	/**
	 * Each char is XORed in place with one of five fixed values picked by index modulo 5 (index 12
	 * uses the case-2 value), and the interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=22; // synchronous idle char
				break;
			case 1:
				c^=58; // :
				break;
			case 2:
				c^=78; // N
				break;
			case 3:
				c^=107; // k
				break;
			default:
				c^=113; // q
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * Changes the char only for a source of exactly one char; other inputs come back unchanged.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 113; // q
		}
		return chars;
	}
}
