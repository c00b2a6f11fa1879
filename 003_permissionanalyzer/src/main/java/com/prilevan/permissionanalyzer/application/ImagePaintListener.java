/*
 * Paint listener that draws the TextImageLabel's image at the label's left edge, so that the
 * image's bottom sits 5 pixels above the label's height hint. For example, a height hint of 35 and
 * an image 20 pixels high draw the image at y 10.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

class ImagePaintListener implements PaintListener {
	final TextImageLabel textImageLabel;

	private final Label label;

	ImagePaintListener(TextImageLabel textImageLabel, Label label) {
		this.textImageLabel = textImageLabel;
		this.label = label;
	}

	@Override
	public void paintControl(PaintEvent e) {
		GridData gd = (GridData) label.getLayoutData();
		int y = 0;
		// Without GridData the base stays 0, so the image is drawn entirely above the visible
		// area, e.g. a 20-pixel image at y -20.
		if (gd != null)
			y = gd.heightHint - 5;
		// renderText must have run before the first paint, because image is used here without a
		// null check.
		e.gc.drawImage(textImageLabel.image, 0, y - textImageLabel.image.getImageData().height);
	}
}
