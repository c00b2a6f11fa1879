package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * Handles a click on the total link in the summary row. It always builds a query, with showMember
 * false, so the query has just the four fixed binds. It shows the result read-only and, unlike the
 * other links, has no path that bypasses the query options.
 */
class TotalLinkListener implements Listener
{
	final EffectivePermissionsPart part;
	
	TotalLinkListener(EffectivePermissionsPart part)
	{
		this.part = part;
	}

	public void handleEvent(Event event)
	{
		// queryCount is read after buildMemberQuery has run, because arguments are evaluated left
		// to right.
		AclDetailsDialog dialog = new AclDetailsDialog(Display.getCurrent().getActiveShell(),	
				part.buildMemberQuery(0,part.file,false,true),
				part.queryCount);
		dialog.setEditable(false); 
		dialog.open();
	}	
}
