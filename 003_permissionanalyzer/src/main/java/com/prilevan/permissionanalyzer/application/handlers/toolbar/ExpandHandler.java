/*
 * Expands the first selected item of a FilePart's tree along with its already-expanded
 * descendants, showing a wait cursor and suspending tree redraw meanwhile. The finally block
 * restores redraw and the arrow cursor even if expansion throws. Without a selection nothing is
 * expanded. canExpand enables the command only while the tree is visible, and both part lookups
 * use ids from labels, decoded once at class load.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.TreeItem;

public class ExpandHandler {
	
	private static final String[]	labels	= { decodeChars(stringToChars("")), decodeChars(stringToChars("")) };

// complementary to {@link #decodeChars}
private static char[] stringToChars(String encodedValue) {
	char[] value = encodedValue.toCharArray();

	if (value.length == 1) {
		value[0] ^= '=';
	}

return value;
}

/**
 * Rewrites the passed array in place, XORing each char with a key chosen by index % 5, and returns
 * the interned string.
 */
private static String decodeChars(char[] encodedValue)
{
	char[] value = encodedValue;

	for (int index = 0, n = value.length; index < n; index++)
	{
		switch (index % 5)
		{
			case 0:
				value[index] ^= '%';
				break;
			case 1:
				value[index] ^= '4';
				break;
			case 2:
				value[index] ^= 'T';
				break;
			case 3:
				value[index] ^= ' ';
				break;
			default:
				value[index] ^= '=';
		}
	}
	
return new String(value).intern();
}
	@Execute
	public void expand(MApplication application, EPartService partService, EModelService modelService) {
		FilePart part = (FilePart) partService.findPart(labels[0]).getObject();
				
		ApplicationUtil.setWaitCursor();
		
		part.getTreeViewer().getTree().setRedraw(false);
		
		try {
			if(part.getTreeViewer().getTree().getSelection().length > 0)
				expandRecursively(part.getTreeViewer().getTree().getSelection()[0]);
		}
		finally {
			part.getTreeViewer().getTree().setRedraw(true);
			
			ApplicationUtil.setArrowCursor();
		}
	}

	@CanExecute
	public boolean canExpand(EPartService partService) {
		FilePart part = (FilePart) partService.findPart(labels[1]).getObject();
		
		return part.getTreeViewer().getTree().isVisible();
	}
	
	// descends only into children that were already expanded; collapsed children are expanded one level
	private void expandRecursively(TreeItem item) {
		// Example: a selected item A with a collapsed child B and an expanded child C ends with A
		// and B open, and C's children handled by the same rule.
		item.setExpanded(true);
		
		for (TreeItem child : item.getItems()) {
			if (!child.getExpanded())
				child.setExpanded(true);
			else
				expandRecursively(child);
		}
	}
	
}
