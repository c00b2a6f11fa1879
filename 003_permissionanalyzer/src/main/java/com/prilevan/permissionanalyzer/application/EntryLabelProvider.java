/*
 * Supplies a JFace viewer with text and icons for tree elements. Each element is cast to TreeNode;
 * its label is used as is, and its image key is looked up in the shared ImageCache singleton.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageCache;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class EntryLabelProvider extends LabelProvider {
	private final ReportDialog reportDialog;

	EntryLabelProvider(ReportDialog reportDialog) {
		this.reportDialog = reportDialog;
	}

	public String getText(Object element) {
		return ((TreeNode) element).getLabel();
	}

	public Image getImage(Object element) {
		return ImageCache.getInstance().getImage(((TreeNode) element).getImageKey());
	}
}
