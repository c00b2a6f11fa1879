/*
 * Draws the holder's rendered text image onto its label on each paint.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Label;

class LabelPaintListener implements PaintListener {
	LabelPaintListener(LabelImageHolder holder, Label label) {
		this.holder = holder;
		this.label = label;
	}

	final LabelImageHolder holder;

	public void paintControl(PaintEvent event) {
		int e = ProgressTreeViewer.eventCount;
		int top = 0;
		GridData gridData = (GridData) label.getLayoutData();
		if (gridData != null) {
			// With a height hint of 30, the bottom sits at 25, so a 20-pixel-high image is drawn
			// at y 5. Without GridData, top stays 0 and the image is drawn at minus its height.
			top = gridData.heightHint - 5;
		}
		// image is drawn so that its bottom sits at the computed position
		event.gc.drawImage(holder.image, 0, top - holder.image.getImageData().height);
		if (e != 0) {
			DBObject.counter++;
		}
	}

	private final Label label;
}
