/*
 * Draws a string into an offscreen SWT image and turns it a quarter turn. Both methods need the UI
 * thread and return new images that the caller must dispose.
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

	public static Image renderText(String text, Font font, Color foreground, Color background, int degree) {
		Display device = Display.getCurrent();
		if (device == null) SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		GC gc = new GC(device);
		gc.setFont(font);
		Point size = gc.textExtent(text);
		// The first GC only measures the text, so the image can be sized exactly to it.
		gc.dispose();
		Image image = new Image(device, size.x, size.y);
		gc = new GC(image);
		gc.setFont(font);
		gc.setForeground(foreground);
		gc.setBackground(background);
		gc.drawText(text, 0, 0);
		// Any degree value rotates by 90; only the direction depends on it.
		Image rotated = rotateImage(image, degree);
		gc.dispose();
		image.dispose();
		return rotated;
	}

	// Rotates by 90 degrees; bit 128 of degrees selects the direction.
	public static Image rotateImage(Image src, int degrees) {
		Display device = Display.getCurrent();
		if (device == null) SWT.error(SWT.ERROR_THREAD_INVALID_ACCESS);
		ImageData srcData = src.getImageData();
		// Width and height swap, and depth and palette are kept so pixel values copy unchanged.
		ImageData destData = new ImageData(srcData.height, srcData.width, srcData.depth, srcData.palette);
		boolean ccw = (degrees & 128) == 128;
		for (int srcY = 0; srcY < srcData.width; srcY++) {
			for (int srcX = 0; srcX < srcData.height; srcX++) {
				final int data = srcData.getPixel(srcY, srcX);
				// srcY walks x and srcX walks y. For a 4x2 source, pixel (0,0) goes to (0,3)
				// counterclockwise or (1,0) clockwise.
				destData.setPixel(ccw ? srcX : srcData.height - srcX - 1, ccw ? srcData.width - srcY - 1 : srcY, data);
			}
		}
		return new Image(device, destData);
	}

}
