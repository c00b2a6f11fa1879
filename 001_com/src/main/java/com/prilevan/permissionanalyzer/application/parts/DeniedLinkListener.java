/*
 * Handles a click on the denied link in the summary row. When the store's query options are
 * enabled, it builds a member query for the part's file with showPermitted set to false and shows
 * it read-only. Otherwise it lists the file's group members.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.AclDetailsDialog;
import com.prilevan.permissionanalyzer.application.util.FilterStore;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DeniedLinkListener implements Listener
{
	final EffectivePermissionsPart part;
	
	DeniedLinkListener(EffectivePermissionsPart part)
	{
		this.part = part;
	}

	public void handleEvent(Event event)
	{
		if (FilterStore.getInstance().getQueryOptions(false).isEnabled())
		{
			// The query is built before part.queryCount is read, because argument evaluation goes
			// left to right and buildMemberQuery updates that count.
			final AclDetailsDialog dialog = 
				new AclDetailsDialog(Display.getCurrent().getActiveShell(),
					part.buildMemberQuery(0,part.file,true,false),part.queryCount);
			 	dialog.setEditable(false);
			dialog.open();
		}
		else
			new AclDetailsDialog(null,part.file.getGroupMembers()).open();
	}
}
