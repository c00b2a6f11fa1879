/*
 * Context menu action that traces one member. It uses only the first selected row, and an ACL
 * entry is resolved to its member first. It then activates the trace part, found by id through the
 * part service, and asks it to trace that member.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.data.AclItem;
import com.prilevan.permissionanalyzer.data.Member;

import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.IStructuredSelection;

class TraceAction extends Action
{
	final ContextMenuListener menuListener;
	
	private final IStructuredSelection selection;
	
	TraceAction(ContextMenuListener menuListener, IStructuredSelection selection)
	{
		this.menuListener = menuListener;
		this.selection = selection;
	}
	
	@Override
	public void run()
	{
		// Only the first selected element is used. Further selected rows are ignored.
		Member memberToTrace = null;
		
		if (selection.getFirstElement() instanceof AclItem)
			memberToTrace = ((AclItem)selection.getFirstElement()).resolveMember(true);
		else
			memberToTrace = (Member)selection.getFirstElement();
		
		MPart trace = menuListener.part.partService.findPart(traceLabel);
		// The trace part is activated before trace is called, so the result appears in a part that
		// is already shown. findPart must return a part for activation to work.
		menuListener.part.partService.activate(trace, true);
		
		((TracePart)trace.getObject()).trace(memberToTrace);
	}
	
	private static final String traceLabel = xorDecode(toXorChars(""));
	
	private static char[] toXorChars(String value)
	{ 
		char chars[] = value.toCharArray();		
		if (chars.length == 1)
			chars[0] ^= 0x5d;
		return chars; 
	}		

	private static String xorDecode(char[] cbuf)
	{
		for (int i=0, len=cbuf.length; i < len; i++)
			cbuf[i] ^= (i%5==0?0x6d:i%5==1?0x1f:i%5==2?0x70:i%5==3?0x8:0x5d);
		return new String(cbuf).intern();
	}		
}
