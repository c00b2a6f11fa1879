/*
 * JFace label provider that shows each element as a connection: the text is the element's
 * ScanSettings title and the image is the shared 16x16 connection icon from ImageCache, whatever
 * the element.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

import com.prilevan.permissionanalyzer.application.util.ImageCache;
import com.prilevan.permissionanalyzer.application.util.ImageKey;

class ConnectionLabelProvider2 extends LabelProvider {
	final OuSearchDialog outer;

	ConnectionLabelProvider2(OuSearchDialog outer) {
		this.outer = outer;
	}

	@Override
	public String getText(Object element) {
		// Elements must be ScanSettings; any other type fails here with ClassCastException, and a
		// null element with NullPointerException.
		return ((ScanSettings) element).getTitle();
	}

	@Override
	public Image getImage(Object element) {
		return ImageCache.getInstance().getImage(ImageKey.CONNECTION_16X16);
	}
}
