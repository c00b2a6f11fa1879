package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreeViewer;

/**
 * This is the handler for the collapseAll command. It collapses the selected tree item and all
 * its sub-items in the tree viewer of the file part.
 */
public class CollapseAllHandler
{
    /**
     * Collapse all tree items starting at the currently selected tree item. Tree redraw is
     * switched off while collapsing.
     */
    @Execute
    public void collapseAll(MApplication application, EPartService partService, EModelService modelService)
    {
        FilePart partFileTree = (FilePart) partService.findPart(partIds[0]).getObject();

        ApplicationUtil.setWaitCursor();

        partFileTree.getTreeViewer().getTree().setRedraw(false);
        try
        {
            if (partFileTree.getTreeViewer().getTree().getSelection().length > 0)
            {
                ITreeSelection selection = (ITreeSelection) partFileTree.getTreeViewer().getSelection();
                partFileTree.getTreeViewer().collapseToLevel(selection.getFirstElement(), TreeViewer.ALL_LEVELS);
            }
        }
        finally
        {
            partFileTree.getTreeViewer().getTree().setRedraw(true);
            ApplicationUtil.setArrowCursor();
        }
    }

    /**
     * Can-execute method for this command. The command is enabled only while the tree is visible.
     */
    @CanExecute
    public boolean canCollapseAll(EPartService partService)
    {
        FilePart partFileTree = (FilePart) partService.findPart(partIds[1]).getObject();

        return (partFileTree.getTreeViewer().getTree().isVisible());
    }

    private final static String[] partIds =
    {
                    xorToString(toXorChars("")),
                    xorToString(toXorChars(""))
    };

    private static char[] toXorChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x24;
        }
        return chars;
    }

    // Decodes a string constant by XOR with a five-character key.
    private static String xorToString(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 78;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
