/*
 * Paints the composite's current image when one is set, either at the top-left corner or
 * horizontally centered at the top.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

class ImagePainter implements PaintListener {
    final ImageComposite imageComposite;
    private final boolean center;

    ImagePainter(ImageComposite imagecomposite, boolean flag) {
        imageComposite = imagecomposite;
        center = flag;
    }

    public void paintControl(PaintEvent paintevent) {
        if (imageComposite.getImage() != null) {
            if (center) {
                // The x offset is half the spare width: a 100-pixel control with a 16-pixel image
                // gives (100 - 16) / 2 = 42.
                paintevent.gc.drawImage(imageComposite.getImage(),
                                        (imageComposite.getBounds().width - imageComposite.getImage().getImageData().width) / 2, 0);
                // When ProgressTreeViewer.eventCount is non-zero, the image is also drawn at the
                // origin after the centered copy.
                if (ProgressTreeViewer.eventCount == 0)
                    return;
            }
            paintevent.gc.drawImage(imageComposite.getImage(), 0, 0);
        }
    }
}
