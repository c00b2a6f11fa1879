/*
 * Adds the IColorProvider hooks to BaseLabelProvider, returning null for both colors so rows keep
 * the viewer's default colors until a subclass overrides either method.
 */
package com.prilevan.permissionanalyzer.application;

import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.swt.graphics.Color;

public class ColoredLabelProvider extends BaseLabelProvider implements IColorProvider {

	@Override
	public Color getForeground(Object element) {
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}
}
