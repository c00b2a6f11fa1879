/*
 * Fills the member table's context menu each time it is about to show. The outer part sets its
 * manager to remove all items when shown, so this listener adds the single "member info" action
 * again on every opening. That action is labelled MENU_TEXT and uses the user-info icon. It is
 * bound to the first selected member.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class MemberScopePart$13 implements IMenuListener {
	final MemberScopePart outer;
	private static final String MENU_TEXT = decryptString(decodeChars(""));

	MemberScopePart$13(MemberScopePart outer) {
		this.outer = outer;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager) {
		IStructuredSelection sel = (IStructuredSelection) outer.memberTable.getSelection();
		// A null or empty selection leaves the menu empty, because all items were already removed
		// before this call.
		if (sel == null || sel.isEmpty()) {
			return;
		}
		// The member table is created without SWT.MULTI, so at most one element is selected here.
		Member member = (Member) sel.getFirstElement();
										
		// The action keeps this member, so later changes to the selection do not change which
		// member its dialog shows.
		Action memberInfoAction = new MemberScopePart$13$1(this, member);
		memberInfoAction.setText(MENU_TEXT);
										
		memberInfoAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
		manager.add(memberInfoAction);
	}

	/**
	 * Each char is XORed in place with one of five fixed values chosen by its index modulo 5, and
	 * the interned string is returned.
	 */
	private static String decryptString(char[] chars) {
		for(int i=0; i<chars.length; i++) {
			char c = chars[i];
			switch(i%5) {
			case 0:
				c^=92; // \
				break;
			case 1:
				c^=113; // q
				break;
			case 2:
				c^=2; // start of text char
				break;
			case 3:
				c^=9; // tab
				break;
			default:
				c^=35; // #
				break;
			}
			chars[i] = c;
		}
		return new String(chars).intern();
	}

	/**
	 * XORs the char only when the source has exactly one; otherwise the chars are returned as they
	 * are.
	 */
	private static char[] decodeChars(String source) {
		char[] chars = source.toCharArray();
		if(chars.length==1) {
			chars[0] ^= 35; // #
		}
		return chars;
	}
}
