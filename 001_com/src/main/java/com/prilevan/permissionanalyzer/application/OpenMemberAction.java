/*
 * Menu action that opens a MemberInfoDialog for the first element of the selection captured when
 * the action was built.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class OpenMemberAction extends Action
{
	private final IStructuredSelection selection;
	final UserInfoMenuListener menuListener;

	OpenMemberAction(UserInfoMenuListener listener, IStructuredSelection selection)
	{
		this.menuListener = listener;
		this.selection = selection;
	}

	@Override
	public void run()
	{
		// The cast requires the first selected element to be a Member.
		Member member = (Member) selection.getFirstElement();
		MemberInfoDialog infoDialog = new MemberInfoDialog(null, member);
		infoDialog.open();
	}
}
