package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;

/**
 * Custom listener that draaws canas image centered on its parent.
 *
 */
class CenteredImagePainter implements PaintListener {
    
    private final boolean center;
    final ImageCanvas canvas;
    
    /**
     * Default constructor.
     *
     * @param canvas onto draw.
     * @param center whether to center image
     */
    CenteredImagePainter(ImageCanvas canvas, boolean center) {
        this.canvas = canvas;
        this.center = center;
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void paintControl(PaintEvent e) {
        if (canvas.getImage() != null) {
            if (center) {
                e.gc.drawImage(canvas.getImage(),
                    (canvas.getBounds().width - canvas.getImage().getImageData().width)/2, 0);
                if (ProgressTreeViewer.eventCount==0) {
                	return;
                }
            }
            e.gc.drawImage(canvas.getImage(), 0, 0);
        }
    }
}
