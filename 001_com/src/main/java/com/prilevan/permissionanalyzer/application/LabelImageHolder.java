/*
 * Keeps a label together with an image of text rendered in the label's own font and colours. The
 * paint listener it registers draws that image onto the label.
 */
package com.prilevan.permissionanalyzer.application;

import com.prilevan.permissionanalyzer.application.util.ImageUtil;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Label;

public class LabelImageHolder {

	public LabelImageHolder(Label label) {
		this.label = label;
		label.addPaintListener(new LabelPaintListener(this, label));
	}

	/**
	 * image must be set this way before the label first paints, because the listener draws it
	 * directly. Calling again replaces the image.
	 */
	public void renderText(String text) {
		image = ImageUtil.renderText(text, label.getFont(), label.getForeground(), label.getBackground(),
				128);
	}

	public void setToolTip(String tip) {
		label.setToolTipText(tip);
	}

	Image image;
	private final Label label;
}
