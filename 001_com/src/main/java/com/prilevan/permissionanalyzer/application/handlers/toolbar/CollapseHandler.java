/*
 * Toolbar handler that collapses the file tree one level at a time, starting from the deepest
 * expanded level under the first selected item, and is enabled only while the tree is visible.
 * Each method looks up a part by a decoded id and casts its object to FilePart. Execution then
 * goes through collapseItem, which recurses over the SWT items directly rather than through the
 * viewer.
 */
package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.TreeItem;

public class CollapseHandler {

    /**
     * canCollapse reads index 0 and collapse reads index 1.
     */
    private static final String[] partIds = { decode(toChars("")), decode(toChars("")) };

    @Execute
	public void collapse(MApplication application, EPartService partService, EModelService modelService) {
        MPart part = partService.findPart(partIds[1]);
        FilePart fp = (FilePart) part.getObject();

        ApplicationUtil.setWaitCursor();
        // Redraw stays off while items change; the finally block turns it back on and restores the
        // arrow cursor even if an exception is thrown.
        fp.getTree().getTree().setRedraw(false);
        try {
            // Only the first selected widget item is processed; an empty selection leaves the tree
            // as it is.
            if (fp.getTree().getTree().getSelection().length > 0) {
                collapseItem(fp.getTree().getTree().getSelection()[0]);
            }
        }
        finally {
            fp.getTree().getTree().setRedraw(true);
            ApplicationUtil.setArrowCursor();
        }
	}

    @CanExecute
	public boolean canCollapse(EPartService partService) {
        MPart part = partService.findPart(partIds[0]);
        FilePart fp = (FilePart) part.getObject();

        boolean canExecute = fp.getTree().getTree().isVisible();
        return canExecute;
	}
	
	// Collapses the deepest expanded level below the item, or the item itself if none of its children is expanded.
	private void collapseItem(TreeItem item) {
		// Example: A is expanded, its child B is expanded, and B's child C is expanded but has no
		// expanded children. collapseItem(A) recurses to B and then to C, which collapses; back in
		// B and A the flag is false, so both stay open. The next press collapses B. Separate
		// expanded branches each lose their own deepest level in the same pass.
		boolean seenOnlyCollapsedDecendants = true;

        for (TreeItem ti : item.getItems()) {
			if (ti.getExpanded()) {
				collapseItem(ti);
				seenOnlyCollapsedDecendants = false;
			}
		}
		if (seenOnlyCollapsedDecendants) {
			item.setExpanded(false);
		}
	}

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // Only a single-character input is XORed with 0xf first.
            cs[0] ^= 0xf;
        }
        return cs;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] cs) {
        // Keys cycle 2, 125, 10, 64, 15 by index modulo five and are applied in place.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 15;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
