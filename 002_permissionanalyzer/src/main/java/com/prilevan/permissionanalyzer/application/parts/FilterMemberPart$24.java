/*
 * Builds the member table's context menu each time it is about to show. The first selected filter
 * decides which actions are added. ID and owner ID filters get an action that opens the item by
 * numeric id. Name and report filters get an action that shows the matching or report members.
 * Other types get no entry. Labels come from a static array computed at class load by the two
 * private helpers.
 */
package com.prilevan.permissionanalyzer.application.parts;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;
import com.prilevan.permissionanalyzer.data.Filter;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IStructuredSelection;

class FilterMemberPart$24 implements IMenuListener {
	final FilterMemberPart this$0;

	FilterMemberPart$24(FilterMemberPart permissionFilterPart) {
		this.this$0 = permissionFilterPart;
	}
    /**
     * Computed at class load; index 0 labels the open action and index 1 labels the member lookup
     * action.
     */
    private static final String[] menuLabels = {unmaskString(maskChars("")), unmaskString(maskChars(""))};
    private static char[] maskChars(String s)
    {
    	char[] c = s.toCharArray();
    	if (c.length == 1)
    		c[0] = (char)(c[0] ^ 0x76);
    	return c;
    }
    // XOR with a five-value repeating key
    private static String unmaskString(char[] c)
    {
    	// The XOR value depends on position modulo 5, e.g. characters 0, 5 and 10 share the first
    	// value, and applying the same routine twice restores the input.
    	for (int i = 0; i < c.length; i++)
    	{
    		switch(i % 5)
    		{
    		case 0:
    			c[i] = (char)(c[i] ^ 0x15);
    			break;
    		case 1:
    			c[i] = (char)(c[i] ^ 0x3E);
    			break;
    		case 2:
    			c[i] = (char)(c[i] ^ 0x27);
    			break;
    		case 3:
    			c[i] = (char)(c[i] ^ 0x21);
    			break;
    		default:
    			c[i] = (char)(c[i] ^ 0x76);
    			break;
    		}
    	}
    	return new String(c).intern();
    }

	/**
	 * Create menu.
	 */
	public void menuAboutToShow(IMenuManager mgr) {
		// The selection is read from memberViewer, not the OU viewer, so this listener serves the
		// member table's menu.
		IStructuredSelection permissionSelection = (IStructuredSelection) this.this$0.memberViewer.getSelection();
		// A null or empty selection leaves the menu with no entries.
		if (permissionSelection != null && !permissionSelection.isEmpty()) {
			// Only the first element counts when several rows are selected.
			Filter migrationFilter = ((Filter) permissionSelection.getFirstElement());
			// The two type tests cover disjoint sets of types, so at most one action is added per
			// menu.
			if (migrationFilter.getType().equals(Filter.FilterType.MEMBER_ID) || migrationFilter.getType().equals(Filter.FilterType.OWNER_ID))
			{
				Action openAction = new FilterMemberPart$24$1(this, migrationFilter);
				openAction.setText(menuLabels[0]);
				openAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				mgr.add(openAction);
			}
			if (migrationFilter.getType().equals(Filter.FilterType.MEMBER_NAME) || migrationFilter.getType().equals(Filter.FilterType.MEMBER_REPORT))
			{
				Action reviewAction = new FilterMemberPart$24$2(this, migrationFilter);
				reviewAction.setText(menuLabels[1]);
				reviewAction.setImageDescriptor(ImageCache.getInstance().getDescriptor(ImageKey.USER_INFO_16X16));
				mgr.add(reviewAction);
			}
		}
	}
}
