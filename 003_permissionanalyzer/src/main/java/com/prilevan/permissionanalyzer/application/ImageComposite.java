/*
 * Composite that draws one image through an ImagePainter paint listener, with setImage swapping
 * the image and forcing a repaint.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class ImageComposite extends Composite {
	private Image image;

	public ImageComposite(Composite parent, Image image) {
		this(parent, image, "", false);
	}

	public ImageComposite(Composite parent, Image image, String toolTipText) {
		this(parent, image, toolTipText, false);
	}

	public ImageComposite(Composite parent, Image image, String toolTipText, boolean square) {
		super(parent, SWT.NO_REDRAW_RESIZE);
		this.image = image;
		setToolTipText(toolTipText);
		// With a null image no layout data is set and only the painter is attached.
		if (image != null) {
			GridData gridData;
			if (square) {
				gridData = new GridData(GridData.FILL_BOTH);
				// The fill-both layout is kept only when square is set and
				// ProgressTreeViewer.eventCount is 0; otherwise the fixed, image-sized layout
				// below replaces it.
				if (ProgressTreeViewer.eventCount == 0) {
					setLayoutData(gridData);
					addPaintListener(new ImagePainter(this, square));

					// Returning here keeps the painter below from being added a second time.
					return;
				}
			}
			gridData = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gridData.widthHint = image.getImageData().width;
			gridData.heightHint = image.getImageData().height;
			setLayoutData(gridData);
		}
		addPaintListener(new ImagePainter(this, square));
	}

	public void setImage(Image image) {
		this.image = image;
		redraw();
	}

	public Image getImage() {
		return image;
	}

}
