/*
 * Context-menu action that, when run, opens a MemberInfoDialog with no parent shell for the member
 * captured when the file-tree table's menu was built.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;

class MemberScopePart$14$1 extends Action {
	private final Member member;
	final MemberScopePart$14 outer;

	MemberScopePart$14$1(MemberScopePart$14 outer, Member member) {
		this.outer = outer;
		this.member = member;
	}

	@Override
	public void run() {
		MemberInfoDialog mid = new MemberInfoDialog(null, member);
		mid.open();
	}
}
