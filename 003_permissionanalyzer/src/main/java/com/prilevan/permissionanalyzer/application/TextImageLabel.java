/*
 * Wraps a Label so that it shows text drawn as an image. renderText draws the text into image with
 * the label's font and colors, and the ImagePaintListener added in the constructor paints that
 * image each time the label repaints.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

import com.prilevan.permissionanalyzer.application.util.ImageUtils;

public class TextImageLabel {
	Image image;

	private final Label label;

	public TextImageLabel(Label label) {
		this.label = label;
		label.addPaintListener(new ImagePaintListener(this, label));
	}

	public void renderText(String text) {
		// The label's current font and colors are read at the time of this call, and 128 is passed
		// on to ImageUtils.renderText.
		image = ImageUtils.renderText(text, label.getFont(), label.getForeground(), label.getBackground(), 128);
	}

	public void setTooltip(String tooltip) {
		label.setToolTipText(tooltip);
	}
}
