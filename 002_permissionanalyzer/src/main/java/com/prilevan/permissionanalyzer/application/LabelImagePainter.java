/*
 * Draws the rendered text image of a LabelTextImage onto its label each time the label paints.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

class LabelImagePainter implements PaintListener {
	final LabelTextImage textImage;
	private final Label label;

	LabelImagePainter(LabelTextImage labelTextImage,
			Label label) {
		super();
		this.textImage = labelTextImage;
		this.label = label;
	}

	public void paintControl(PaintEvent e) {
		GridData gridData = (GridData) label.getLayoutData();
		int height = 0;
		if (gridData != null)
			height = gridData.heightHint - 5;
		e.gc.drawImage(textImage.image, 0, height - textImage.image.getImageData().height);
	}
}
