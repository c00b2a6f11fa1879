/*
 * Renders a string into an SWT image and turns images a quarter turn. renderText measures the text
 * with a short-lived GC, draws it onto an image of exactly that size, hands it to transposeImage,
 * then disposes of the intermediate image. The caller owns the returned image and must dispose it.
 * Both methods need the UI thread.
 */
package com.prilevan.permissionanalyzer.application.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;

public class ImageUtils {

	public static Image renderText(final String value, final Font font, final Color fgColour, 
			final Color bgColour, final int degrees) {
		final Display display = Display.getCurrent();
		if (display == null) {
			// SWT.error throws an SWTException, so nothing below runs without a display.
			SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		}
		
		final GC gc = new GC(display);
		gc.setFont(font);
		final Point point = gc.textExtent(value);
		// This GC is needed only for the text extent, so it is released before drawing starts.
		gc.dispose();
		
        final Image stringImage = new Image(display, point.x, point.y);
        final GC stringGc = new GC(stringImage);
        stringGc.setFont(font);
        stringGc.setForeground(fgColour);
        stringGc.setBackground(bgColour);
        
        stringGc.drawText(value, 0, 0);
        final Image transposedImage = transposeImage(stringImage, degrees);

        stringGc.dispose();
        stringImage.dispose();
        return transposedImage;
    }
	
    public static Image transposeImage(final Image image, final int degrees) {
		final Display display = Display.getCurrent();
		if (display == null) {
			SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		}
    	
        final ImageData source = image.getImageData();
        // Width and height swap: a 100x20 source becomes a 20x100 target with the same depth and
        // palette, so raw pixel values stay valid.
        final ImageData transposedImageData = new ImageData(source.height, source.width, source.depth, source.palette);
        
        // SWT.UP selects the rotation direction
        final boolean isClockwise = (degrees & SWT.UP) == SWT.UP;
        for (int x = 0; x < source.width; x++) {
            for (int y = 0; y < source.height; y++) {
                // With a 100x20 source, pixel (0,0) lands at (0,99) when clockwise and at (19,0)
                // otherwise.
                transposedImageData.setPixel(isClockwise ? y : source.height - 1 - y, 
                		isClockwise ? source.width - 1 - x : x, 
                		source.getPixel(x, y));
            }
        }
        
        // A fresh image is returned; the source image is left for its owner to dispose.
        return new Image(display, transposedImageData);
    }
}
