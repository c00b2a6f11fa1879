/*
 * Shows an image inside a composite whose drawing is handed to an ImagePaintListener, which
 * receives this composite and the aspect-ratio flag. The flag also picks the layout: with it the
 * composite fills its cell, and without it the composite is sized to the image's pixels. setImage
 * swaps the image and repaints.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * This composite shows a given image by drawing it in its paint
 * listener.
 */
public class ImageComposite extends Composite {

  private Image image;

  /**
   * Create the composite.
   *
   * @param parent
   * @param image
   */
  public ImageComposite(Composite parent, Image image) {
    this(parent, image, "", false); //$NON-NLS-1$
  }

  public ImageComposite(Composite parent, Image image, String tooltip) {
    this(parent, image, tooltip, false);
  }

  /**
   * Layout data is set only when an image is given here, and a later setImage does not change the
   * size hints; a composite built with a null image sets no layout data of its own.
   */
  public ImageComposite(Composite parent, Image image, String tooltip, boolean keepAspectRatio) {
    super(parent, SWT.NO_REDRAW_RESIZE);
    this.image = image;
    setToolTipText(tooltip);
    if (image != null) {
      GridData gd;
      if (keepAspectRatio) {
        gd = new GridData(GridData.FILL_BOTH);
      } else {
        gd = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        // The hints pin the cell to the image's pixel size, so a 16x16 image gives widthHint 16
        // and heightHint 16.
        gd.widthHint = image.getImageData().width;
        gd.heightHint = image.getImageData().height;
      }
      setLayoutData(gd);
    }

    addPaintListener(new ImagePaintListener(this, keepAspectRatio));

  }

  public void setImage(Image image) {
    this.image = image;
    // redraw schedules a repaint, so the paint listener runs again after the swap.
    redraw();
  }

  public Image getImage() {
    return image;
  }
}
