/*
 * Context menu action that opens a member info dialog for the first selected row. An ACL entry is
 * resolved to its member first. A member is passed as is, and the dialog gets no parent shell.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.MemberInfoDialog;
import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class UserInfoAction extends Action
{
	final ContextMenuListener menuListener;
	
	private final IStructuredSelection selection;
	
	UserInfoAction(ContextMenuListener menuListener, IStructuredSelection selection)
	{
		this.menuListener = menuListener;
		this.selection = selection;
	}
	
	@Override
	public void run()
	{
		Member memberToTrace = null;
		
		// Only the first selected element counts. A non-entry element is cast directly to Member.
		if (selection.getFirstElement() instanceof AclItem)
			memberToTrace = ((AclItem)selection.getFirstElement()).resolveMember(true);
		else
			memberToTrace = (Member)selection.getFirstElement();
		
		MemberInfoDialog dialog = new MemberInfoDialog(null, memberToTrace);
		dialog.open();
	}
}
