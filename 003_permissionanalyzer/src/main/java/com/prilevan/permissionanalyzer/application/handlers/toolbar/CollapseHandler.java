package com.prilevan.permissionanalyzer.application.handlers.toolbar;

import com.prilevan.permissionanalyzer.application.parts.FilePart;
import com.prilevan.permissionanalyzer.application.util.ApplicationUtil;

import org.eclipse.e4.core.di.annotations.CanExecute;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.widgets.TreeItem;

/**
 * This is the handler for the collapse command. It collapses the innermost expanded items below
 * the currently selected tree item of the file part.
 */
public class CollapseHandler
{
    /**
     * Collapse the innermost expanded tree items starting at the currently selected tree item.
     */
    @Execute
    public void collapse(MApplication application, EPartService partService, EModelService modelService)
    {
        FilePart partFileTree = (FilePart) partService.findPart(partIds[1]).getObject();

        ApplicationUtil.setWaitCursor();

        partFileTree.getTreeViewer().getTree().setRedraw(false);
        try
        {
            if (partFileTree.getTreeViewer().getTree().getSelection().length > 0)
            {
                TreeItem item = partFileTree.getTreeViewer().getTree().getSelection()[0];
                collapseItem(item);
            }
        }
        finally
        {
            partFileTree.getTreeViewer().getTree().setRedraw(true);
            ApplicationUtil.setArrowCursor();
        }
    }

    /**
     * The command is enabled only while the tree is visible.
     */
    @CanExecute
    public boolean canCollapse(EPartService partService)
    {
        FilePart partFileTree = (FilePart) partService.findPart(partIds[0]).getObject();

        return (partFileTree.getTreeViewer().getTree().isVisible());
    }

    /**
     * Collapse the innermost expanded items below the given item. The item itself is collapsed
     * only if none of its children is expanded.
     * @param rootItem
     */
    private void collapseItem(TreeItem rootItem)
    {
        boolean isLeaf = true;

        for (TreeItem child : rootItem.getItems())
        {
            if (child.getExpanded())
            {
                isLeaf = false;
                collapseItem(child);
            }
        }

        if (isLeaf == true)
            rootItem.setExpanded(false);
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
            chars[0] ^= 0x73;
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
                    key = 65;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 56;
                    break;
                default:
                    key = 115;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
