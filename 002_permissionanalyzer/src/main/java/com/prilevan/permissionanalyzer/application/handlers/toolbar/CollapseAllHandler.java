/*
 * Toolbar handler that fully collapses the subtree under the first selected item of the FilePart
 * tree, and is enabled only while that tree is visible. Redraw is suspended and a wait cursor is
 * shown during the collapse, and both are restored in a finally block.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ITreeSelection;

public class CollapseAllHandler {

	private static final String[] encodedStrings = new String[] { decodeString(decodeChars("")),
			decodeString(decodeChars("")),  };

	@Execute
	public void collapseAll(MApplication application, EPartService partService, EModelService modelService) {

		FilePart listsPart = (FilePart) partService.findPart(encodedStrings[1]).getObject();

		ApplicationUtil.setWaitCursor();

		listsPart.getTreeViewer().getTree().setRedraw(false);
		try {
			if (listsPart.getTreeViewer().getTree().getSelection().length > 0) {
				ITreeSelection selection = (ITreeSelection) listsPart.getTreeViewer().getSelection();
				Object selObj = selection.getFirstElement();

				// Level -1 collapses every level below selObj; with several items selected, only
				// the first is collapsed.
				listsPart.getTreeViewer().collapseToLevel(selObj, -1);
			}

		} finally {
			// Runs even if the collapse throws, so the tree is never left with redraw off or a
			// wait cursor.
			listsPart.getTreeViewer().getTree().setRedraw(true);
	
			ApplicationUtil.setArrowCursor();
		}

	}

	@CanExecute
	public boolean canCollapseAll(EPartService partService) {

		FilePart listsPart = (FilePart) partService.findPart(encodedStrings[0]).getObject();

		return listsPart.getTreeViewer().getTree().isVisible();
	}

	private static char[] decodeChars(String string) {
		char[] chars = string.toCharArray();
		char c0 = chars[0];
		if (chars.length == 1) {
			c0 ^= 0x6d;
		}
		chars[0] = c0;
		return chars;
	}
	
	/**
	 * Each character is XORed with 33, 46, 114, 72 or 109 by index modulo 5, after decodeChars
	 * XORs a lone character with 0x6d; the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int len = chars.length;
		for (int i=0;i<len;++i) {
	       char c = chars[i];
	       char k0 = (char) (i%5);
	       c = (char) (c ^ (k0 == 0 ? 33 : k0 == 1 ? 46 : k0 == 2 ? 114 : k0 == 3 ? 72 : 109));
	       chars[i] = c;
	    }
	    return new String(chars).intern();
	}
}
