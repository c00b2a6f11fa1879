/*
 * A composite that holds one SWT image and leaves the drawing to a CenteredImagePainter registered
 * on it. setImage swaps the image and forces a repaint, and getImage returns the current image.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.data.DBObject;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ImageCanvas extends Composite {
	private Image image;

	public ImageCanvas(Composite parent, Image image) {
		this(parent, image, "", false);
	}

	public ImageCanvas(Composite parent, Image image, String toolTip) {
		this(parent, image, toolTip, false);
	}

	public ImageCanvas(Composite parent, Image image, String toolTip, boolean canExpand) {
		super(parent, SWT.NO_REDRAW_RESIZE);
		int mslLoadStart = DBObject.counter;
		this.image = image;
		this.setToolTipText(toolTip);
		// A null image leaves the layout data unset, so the parent layout uses its defaults for
		// this widget.
		if (image != null) {
			GridData iGridData;

			// The image fills both directions only when canExpand is set and DBObject.counter,
			// read at construction, is zero. Otherwise it sits left and vertically centred, with
			// size hints equal to the image's pixel width and height.
			if (canExpand && 0 == mslLoadStart) {
				iGridData = new GridData(GridData.FILL_BOTH);
			} else {
				iGridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
				iGridData.widthHint = image.getImageData().width;
				iGridData.heightHint = image.getImageData().height;
			}
			this.setLayoutData(iGridData);
		}
		this.addPaintListener(new CenteredImagePainter(this, canExpand));
		if (DBObject.flag)
			DBObject.counter = ++mslLoadStart;
	}

	public void setImage(Image image) {
		this.image = image;
		this.redraw();
	}

	public Image getImage() {
		return image;
	}
}
