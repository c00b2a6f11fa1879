package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Fills the tree's context menu each time it opens. The part sets its menu manager to remove all
 * items on show, so this method rebuilds the items for the selection current at that moment. With
 * a non-empty selection it adds four actions in order: trace, user info, include groups and
 * exclude groups. Each action gets the selection and this listener, and reaches the part's
 * services through the listener's part field. A null or empty selection leaves the menu empty.
 */
class ContextMenuListener implements IMenuListener
{
	/**
	 * Actions created here read part.partService through this field to find the parts they act on.
	 */
	final EffectivePermissionsPart part;
	
	ContextMenuListener(EffectivePermissionsPart part)
	{
		this.part = part;
	}

	@Override
	public void menuAboutToShow(IMenuManager manager)
	{
		// The selection is captured when the menu opens. Each action keeps this same object, even
		// if the tree selection changes later.
		IStructuredSelection selection = (IStructuredSelection)part.treeViewer.getSelection();
		
		if (selection!= null && !selection.isEmpty())
		{
			// The order of the add calls sets the menu order. The label indices do not follow that
			// order, so check menuLabels before reordering.
			Action	traceUser = new TraceAction(this,selection);
			traceUser.setText(menuLabels[1]);
			traceUser.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.TRACE_16X16));
			manager.add(traceUser);
			
			Action userInfo = new UserInfoAction(this,selection);
			userInfo.setText(menuLabels[3]);
			userInfo.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
			manager.add(userInfo);	
				
			Action	includeGroups = new IncludeGroupsAction(this,selection);
			includeGroups.setText(menuLabels[0]);
			includeGroups.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.INCLUDE_GROUPS_16X16));
			// Only the two group actions get tooltips, from menuLabels[5] and menuLabels[4].
			includeGroups.setToolTipText(menuLabels[5]);
			manager.add(includeGroups);

			Action excludeGroups = new ExcludeGroupsAction(this,selection);
			excludeGroups.setText(menuLabels[2]);
			excludeGroups.setToolTipText(menuLabels[4]);
			excludeGroups.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.EXCLUDE_GROUPS_16X16));
			manager.add(excludeGroups);
		}
	}
	
	/**
	 * Six entries addressed by position. Indices 0 to 3 are item texts and 4 and 5 are tooltips,
	 * so inserting an entry shifts every use.
	 */
	private static final String[] menuLabels =
		{ xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")),
		  xorDecode(toXorChars("")) };

	
	private static char[] toXorChars(String value)
	{ 
		char chars[] = value.toCharArray();		
		if (chars.length == 1)
			chars[0] ^= 0x4e;
		return chars; 
	}		

	private static String xorDecode(char[] cbuf)
	{
		for (int i=0, len=cbuf.length; i < len; i++)
			cbuf[i] ^= (i%5==0?0x36:i%5==1?0x3d:i%5==2?0x76:i%5==3?0x34:0x4e);
		return new String(cbuf).intern();
	}			
}
