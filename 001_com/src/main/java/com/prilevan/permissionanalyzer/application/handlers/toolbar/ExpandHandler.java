/*
 * Expands the first selected item of the file tree and its descendants while redraw is off and the
 * wait cursor shows. The finally block restores redraw and the cursor even if expansion throws.
 * canExpand enables the command only while the tree widget is visible.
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

public class ExpandHandler
{
	private static final String[] partIds = { decodeText(toChars("")), decodeText(toChars("")) };

	@Execute
	public void expand(MApplication application, EPartService partService, EModelService modelService)
	{
		FilePart part = (FilePart)partService.findPart(partIds[1]).getObject();
		ApplicationUtil.setWaitCursor();
		part.getTree().getTree().setRedraw(false);
		try {
			// With no selection the command does nothing apart from toggling redraw and the
			// cursor.
			if (part.getTree().getTree().getSelection().length > 0)
				expandItemRecursively(part.getTree().getTree().getSelection()[0]);
		}
		finally
		{
			part.getTree().getTree().setRedraw(true);
			ApplicationUtil.setArrowCursor();
		}
	}

	@CanExecute
	public boolean canExpand(EPartService partService) {
		FilePart part = (FilePart)partService.findPart(partIds[0]).getObject();
		return part.getTree().getTree().isVisible();
	}

	/**
	 * Recurses only into children that are already expanded; a collapsed child is expanded by one
	 * level but not descended into during this call.
	 */
	private void expandItemRecursively(TreeItem item)
	{
		boolean b = ModifyACEHandler.flag;
		item.setExpanded(true);
		for (TreeItem name : item.getItems())
		{
			if (name.getExpanded()) {
				expandItemRecursively(name);
				if (b)
					name.setExpanded(true);
			}
			else {
				name.setExpanded(true);
			}
		}
	}

	private static char[] toChars(String in) {
		char[] res = in.toCharArray();
		if (res.length == 1)
			res[0] = (char)(res[0] ^ 'I');
		return res;
	}

	/**
	 * XORs each char in place with a five-entry key indexed by i mod 5 and returns the interned
	 * string.
	 */
	private static String decodeText(char[] a)
	{
		for (int i = 0; i < a.length; i++)
			a[i] = ((char)(a[i] ^ new int[] { 48, 35, 35, 21, 73 }[(i % 5)]));
		return new String(a).intern();
	}
}
