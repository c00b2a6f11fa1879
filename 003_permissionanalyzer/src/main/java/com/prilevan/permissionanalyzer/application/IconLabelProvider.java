/*
 * Labels TreeNode elements in a JFace viewer with each node's name as text and an image taken from
 * the shared ImageCache, keyed by the node's kind.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class IconLabelProvider extends LabelProvider {
    final ReportDetailsPanel panel;

    IconLabelProvider(ReportDetailsPanel panel) {this.panel = panel;}

    @Override
    public String getText(Object object) {
        return ((TreeNode) object).getName();
    }

    @Override
    public Image getImage(Object object) {
        // Images come from the cache rather than being created here, so this provider never
        // disposes them.
        return ImageCache.getInstance().getImage(((TreeNode) object).getKind());
    }
}
