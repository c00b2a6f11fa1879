/*
 * Expands the selected item of a FilePart's tree, and the items beneath it, by working directly on
 * SWT TreeItems. A wait cursor is shown and redraw is suspended meanwhile, and the finally block
 * restores both even if expansion throws. Nothing is expanded when the tree has no selection.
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
    @Execute
	public void expand(MApplication application, EPartService partService, EModelService modelService) {
		FilePart part = (FilePart) partService.findPart(encodedNames[0]).getObject();
		
		ApplicationUtil.setWaitCursor();
		part.getTreeViewer().getTree().setRedraw(false);
		try {
			if (part.getTreeViewer().getTree().getSelection().length > 0) {
				expandItem(part.getTreeViewer().getTree().getSelection()[0]);
			}
		} finally {
			part.getTreeViewer().getTree().setRedraw(true);
			ApplicationUtil.setArrowCursor();
		}
	}

	/**
	 * The command is enabled only while the part's tree is visible.
	 */
	@CanExecute
	public boolean canExpand(EPartService partService) {
		FilePart part = (FilePart) partService.findPart(encodedNames[1]).getObject();
		return part.getTreeViewer().getTree().isVisible();
	}

	/**
	 * Expands item, then recurses into each child that is already expanded. A collapsed child is
	 * only opened one level, so if child C was collapsed, its grandchildren are shown but stay
	 * collapsed.
	 */
	private void expandItem(TreeItem item) {
		int flag = ModifyACEHandler.flowCounter;
		item.setExpanded(true);
		TreeItem[] items = item.getItems();
		for (int index = 0; (flag != 0 && index == 0) || index < items.length; index++) {
			TreeItem i = items[index];
			if (i.getExpanded()) {
				expandItem(i);
				if (flag != 0)
					i.setExpanded(true);
			} else {
				i.setExpanded(true);
			}
		}
	}
    
    /**
     * Holds part IDs for findPart: index 0 is used when executing and index 1 for the enablement
     * check.
     */
    private static final String[] encodedNames = {
		xorDecode(toXorChars("")),
		xorDecode(toXorChars("")),
	};

	private static char[] toXorChars(String s) {
		char[] dst = s.toCharArray();
		if (dst.length == 1) {
			dst[0] ^= 2;
		}
		return dst;
	}

	/**
	 * Each character is XORed with a key that repeats every five positions, and the result is
	 * interned.
	 */
	private static String xorDecode(char[] chars) {
		for (int i = 0, len = chars.length; i < len; i++) {
			chars[i] = (char)(chars[i] ^ (
				i%5 == 0 ? 84 : i%5 == 1 ? 74 : i%5 == 2 ? 15 :
				i%5 == 3 ? 31 : 2));
		}
		
		return new String(chars).intern();
	}
}
