/*
 * Opens a MemberInfoDialog, with no parent shell, for the first element of the selection captured
 * when the action was built. That element must be a Member.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class ShowMemberAction extends Action {

	final ContextMenuListener menuListener;
	private final IStructuredSelection selection;
	
	ShowMemberAction(ContextMenuListener menuListener, IStructuredSelection selection) {
		this.menuListener = menuListener;
		this.selection = selection;
	}

	public void run() {
		final Member member = (Member) selection.getFirstElement();
		new MemberInfoDialog(null, member).open();
	}
}
