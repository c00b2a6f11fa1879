/*
 * Labels TreeNode elements on the report details page. The text is the node's name, and the icon
 * is looked up in the image cache by the node's kind, so nodes of one kind share one image.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ItemLabelProvider extends LabelProvider {
    final ReportDetailsPage dialog;

    ItemLabelProvider(ReportDetailsPage dialog1) {
        dialog = dialog1;
    }

    public String getText(Object obj) {
        return ((TreeNode)obj).getName();
    }

    public Image getImage(Object element) {
        return ImageCache.getInstance().getImage(((TreeNode)element).getKind());
    }
}
