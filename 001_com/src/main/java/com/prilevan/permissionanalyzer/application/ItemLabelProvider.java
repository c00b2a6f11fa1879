/*
 * Labels report-dialog NamedNode elements by getName(). The icon is looked up in ImageCache by the
 * node's getType(), so the type string is the cache key. The ReportDialog reference is stored
 * only.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class ItemLabelProvider extends LabelProvider {
    ItemLabelProvider(ReportDialog reportDialog) {
        this.reportDialog = reportDialog;
    }

    final ReportDialog reportDialog;

    @Override
    public String getText(final Object element) {
        return ((NamedNode) element).getName();
    }

    @Override
    public Image getImage(final Object element) {
        return ImageCache.getInstance().getImage(((NamedNode) element).getType());
    }
}
