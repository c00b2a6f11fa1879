/*
 * Toolbar handler that collapses the first selected node of the file tree together with its whole
 * subtree, and is enabled only while that tree is visible. Both methods look up a part by one of
 * two decoded ids and cast its object to FilePart. Each id must therefore name an already created
 * part with a FilePart behind it.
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
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;

public class CollapseAllHandler {

    /**
     * Index 0 is used by canCollapseAll and index 1 by collapseAll; both are decoded during class
     * initialisation.
     */
    private static final String[] partIds = { decode(toChars("")), decode(toChars("")) };

    @Execute
    public void collapseAll(MApplication application, EPartService partService, EModelService modelService) {
        MPart filesPart = partService.findPart(partIds[1]);

        FilePart fp = (FilePart) filesPart.getObject();
        ApplicationUtil.setWaitCursor();
        // Redraw is suspended and a wait cursor is shown around the collapse. The finally block
        // restores both even if collapsing throws, so the tree does not stay frozen.
        fp.getTree().getTree().setRedraw(false);
        try {
            // With nothing selected the handler does nothing; with several items selected, only
            // the first element of the viewer's selection is collapsed.
            if (fp.getTree().getTree().getSelection().length > 0) {
                ITreeSelection ts = (ITreeSelection) fp.getTree().getSelection();
                Object element = ts.getFirstElement();
                // ALL_LEVELS collapses the element and every expanded descendant, so expanding it
                // again later shows its children collapsed.
                fp.getTree().collapseToLevel(element, TreeViewer.ALL_LEVELS);
            }
        } finally {
            fp.getTree().getTree().setRedraw(true);
            ApplicationUtil.setArrowCursor();
        }
    }

    @CanExecute
    public boolean canCollapseAll(EPartService partService) {

        MPart part = partService.findPart(partIds[0]);
        FilePart fp = (FilePart) part.getObject();

        // Enablement depends only on the tree widget's visibility, not on whether anything is
        // selected.
        boolean canExecute = fp.getTree().getTree().isVisible();
        return canExecute;
    }

    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            // A single-character input is XORed with 0x50; other lengths are returned as given.
            cs[0] ^= 0x50;
        }
        return cs;
    }

    // Reverses the XOR encoding of the string constants.
    private static String decode(char[] cs) {
        // Keys cycle 1, 117, 78, 8, 80 by index modulo five; for example, index 6 gives 6 % 5 = 1
        // and key 117.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 80;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
