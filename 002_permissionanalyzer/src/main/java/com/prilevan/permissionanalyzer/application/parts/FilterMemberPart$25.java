/*
 * Builds the OU table's context menu each time it opens, based on the first selected filter. A
 * group-id filter gets an action that opens the group by numeric id, and a group-name filter gets
 * an action that searches by the name. LDAP OU and other filters get nothing. Both actions share
 * the same icon, and their labels come from a static array computed at class load.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterMemberPart$25 implements IMenuListener {
	final FilterMemberPart this$0;

	FilterMemberPart$25(FilterMemberPart permissionFilterPart) {
		this.this$0 = permissionFilterPart;
	}
    private static final String[] menuLabels = {unmaskString(maskChars("")), unmaskString(maskChars(""))};
    private static char[] maskChars(String s)
    {
    	char[] c = s.toCharArray();
    	if (c.length == 1)
    		c[0] = (char)(c[0] ^ 0x64);
    	return c;
    }
    // XOR with a five-value repeating key
    private static String unmaskString(char[] c)
    {
    	// Uses the same position-modulo-5 XOR scheme as the sibling menu classes, with its own
    	// five values.
    	for (int i = 0; i < c.length; i++)
    	{
    		switch(i % 5)
    		{
    		case 0:
    			c[i] = (char)(c[i] ^ 0x54);
    			break;
    		case 1:
    			c[i] = (char)(c[i] ^ 0x1C);
    			break;
    		case 2:
    			c[i] = (char)(c[i] ^ 0x65);
    			break;
    		case 3:
    			c[i] = (char)(c[i] ^ 0x6c);
    			break;
    		default:
    			c[i] = (char)(c[i] ^ 0x64);
    			break;
    		}
    	}
    	return new String(c).intern();
    }

	/**
	 * Create menu.
	 */
	public void menuAboutToShow(IMenuManager mgr) {
		// Uses ouViewer, mirroring FilterMemberPart$24, which serves the member table.
		IStructuredSelection permissionSelection = (IStructuredSelection) this.this$0.ouViewer.getSelection();
		// A null or empty selection adds no actions.
		if (permissionSelection != null && !permissionSelection.isEmpty()) {
			Filter permission = ((Filter) permissionSelection.getFirstElement());
			// The two type tests are exclusive, so at most one entry appears.
			if (permission.getType().equals(Filter.FilterType.MEMBER_GROUP_ID))
			{
				Action openAction = new FilterMemberPart$25$1(this, permission);
				openAction.setText(menuLabels[0]);
				openAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				mgr.add(openAction);
			}
			if (permission.getType().equals(Filter.FilterType.MEMBER_GROUP_NAME))
			{
				Action reviewAction = new FilterMemberPart$25$2(this, permission);
				reviewAction.setText(menuLabels[1]);
				reviewAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				mgr.add(reviewAction);
			}
		}
	}
}
