/*
 * Context menu action that sends every selected row's member to the filter member part with the
 * flag false. The include action differs only in passing true. An ACL entry row is first resolved
 * to its member. The filter part is looked up by id through the part service, reached via the menu
 * listener's part.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class ExcludeGroupsAction extends Action
{
	final ContextMenuListener menuListener;
	
	ExcludeGroupsAction(ContextMenuListener menuListener, IStructuredSelection selection)
	{
		this.menuListener = menuListener;
		this.selection = selection;
	}

	@Override
	public void run()
	{
		// The part is looked up on every run. It must exist and hold a FilterMemberPart, or the
		// cast fails.
		FilterMemberPart filterMemberPart = (FilterMemberPart)menuListener.part.partService.findPart(filterPartId).getObject();
		
		Iterator<?> iterator = selection.iterator();
		while (iterator.hasNext())
		{
			Object element = iterator.next();
			// Any element that is not an ACL entry is cast to Member, so the tree must hold only
			// these two types.
			Member member = element instanceof AclItem ? ((AclItem)element).resolveMember(true) : (Member)element;
			// false is the only difference from IncludeGroupsAction. Each selected row is added
			// separately, in selection order.
			filterMemberPart.addMember(member, false);
		}
	}

	/**
	 * The selection captured when the menu opened, not the one at run time.
	 */
	private final IStructuredSelection selection;
	private static final String filterPartId = xorDecode(toXorChars(""));
	

	private static char[] toXorChars(String value)
	{ 
		char chars[] = value.toCharArray();		
		if (chars.length == 1)
			chars[0] ^= 0x33;
		return chars; 
	}		

	private static String xorDecode(char[] cbuf)
	{
		for (int i=0, len=cbuf.length; i < len; i++)
			cbuf[i] ^= (i%5==0?0x23:i%5==1?0x6f:i%5==2?0x64:i%5==3?0x34:0x33);
		return new String(cbuf).intern();
	}									
}
