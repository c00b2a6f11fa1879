/*
 * Paints the composite's current image on each paint event, centered horizontally when center is
 * set; nothing is drawn while getImage() returns null.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class ImagePaintListener implements PaintListener {
	final ImageComposite imageComposite;
	private final boolean center;

	ImagePaintListener(
			ImageComposite imageComposite, boolean center) {
		super();
		this.imageComposite = imageComposite;
		this.center = center;
	}

	public void paintControl(PaintEvent e) {
		if (imageComposite.getImage() != null) {
			if (center) {
				// The offset is half the spare width: a 400-pixel composite with a 300-pixel image
				// draws at x = 50.
				e.gc.drawImage(imageComposite.getImage(),
						(imageComposite.getBounds().width - imageComposite.getImage().getImageData().width) / 2,
						0);
				if (ProgressTreeViewer.counter == 0) {
					return;
				}
			}
			e.gc.drawImage(imageComposite.getImage(), 0, 0);
		}
	}
}
