/*
 * Shows text on a Label as a rendered image: setImageText renders it, and the attached
 * LabelImagePainter draws it when the label paints.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageUtils;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

public class LabelTextImage {
	
	private final Label label;
	Image image;

	public LabelTextImage(Label label) {
		this.label = label;
		
		// Hook for painting
		label.addPaintListener(new LabelImagePainter(this, label));
	}
	
	public void setImageText(String text) {
		// Font and colors are read at this call, so later changes to the label need another
		// setImageText call.
		image = ImageUtils.renderText(text, label.getFont(), label.getForeground(), label.getBackground(), 128);
	}
	
	public void setTooltip(String tooltip) {
		label.setToolTipText(tooltip);
	}
	
}
